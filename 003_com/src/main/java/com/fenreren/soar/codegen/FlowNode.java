package com.fenreren.soar.codegen;

/**
 * A block of generated code: its instructions up to lastIndex, and the entry point of its handler when it
 * catches.
 */
public class FlowNode {

	public ExecPoint[] points;
	public int lastIndex = -1;
	public CatchEntry catchNode;
	/** The offset of the block in the code, -1 while unknown. */
	public int address = -1;

	/** The instruction a handler starts at. */
	public static class CatchEntry {

		public ExecPoint target;
	}

	public void addPoint(ExecPoint point) {
		if (points == null || lastIndex + 1 == points.length) {
			points = java.util.Arrays.copyOf(points == null ? new ExecPoint[0] : points, 2 * lastIndex + 4);
		}
		points[++lastIndex] = point;
	}
}
