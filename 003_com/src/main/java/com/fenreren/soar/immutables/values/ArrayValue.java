package com.fenreren.soar.immutables.values;

import java.util.ArrayList;

import com.fenreren.soar.bytecode.ArrayClassRef;
import com.fenreren.soar.immutables.model.ImmutableNode;
import com.fenreren.util.source.SourceInfo;

/**
 * An array: its class and its elements (null where an element was invalid).
 */
public class ArrayValue implements ImmutableNode {

	public final SourceInfo info;
	public final ArrayClassRef type;
	/**
	 * One element per index, in list order; a null stands for an invalid element and writes a null
	 * reference.
	 */
	public final ArrayList<ElementValue> elements;

	public ArrayValue(SourceInfo info, ArrayClassRef type, ArrayList<ElementValue> elements) {
		this.info = info;
		this.type = type;
		this.elements = elements;
	}
}
