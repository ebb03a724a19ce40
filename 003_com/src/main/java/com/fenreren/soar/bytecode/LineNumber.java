package com.fenreren.soar.bytecode;

/**
 * An entry of a method's LineNumberTable: the source line starting at a bytecode offset.
 */
public class LineNumber {

	public final int pc, line;

	public LineNumber(int pc, int line) {
		this.pc = pc;
		this.line = line;
	}
}
