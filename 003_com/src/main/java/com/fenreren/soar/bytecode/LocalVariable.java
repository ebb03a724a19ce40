/*
 * One LocalVariableTable entry: a variable's name, descriptor and local slot index, live over
 * length bytes of code from pc start.
 */
package com.fenreren.soar.bytecode;

/**
 * An entry of a method's LocalVariableTable.
 */
public class LocalVariable {

	public final int start, length, index;
	public final char[] name, descriptor;

	public LocalVariable(int start, int length, char[] name, char[] descriptor, int index) {
		this.start = start;
		this.length = length;
		this.name = name;
		this.descriptor = descriptor;
		this.index = index;
	}
}
