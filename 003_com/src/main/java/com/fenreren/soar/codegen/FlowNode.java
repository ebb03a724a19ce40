package com.fenreren.soar.codegen;

/**
 * A block of generated code: its instructions up to lastIndex, and the entry point of its handler when it
 * catches.
 */
public class FlowNode {

	public ExecPoint[] points;
	public int lastIndex = -1;
	public CatchEntry catchNode;

	/** The instruction a handler starts at. */
	public static class CatchEntry {

		public ExecPoint target;
	}
}
