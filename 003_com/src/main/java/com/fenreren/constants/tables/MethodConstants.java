package com.fenreren.constants.tables;

import java.util.ArrayList;
import java.util.List;

/**
 * The constant table of a compiled method: the classes its code names, by index; {@code index} is the
 * method's own index in the program.
 */
public class MethodConstants {

	public int index;
	public final List<Object> entries = new ArrayList<Object>();

	public MethodConstants(int index) {
		this.index = index;
	}
}
