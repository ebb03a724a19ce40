package com.fenreren.soar.codegen;

/**
 * A block of generated code: its instructions up to lastIndex, the bytecode range it comes from, its link
 * to the blocks it branches to, and the entry point of its handler when it catches.
 */
public class FlowNode {

    public ExecPoint[] points;
    public int lastIndex = -1;
    public CatchEntry catchNode;
    /** The offset of the block in the code, -1 while unknown. */
    public int address = -1;
    public int index, startIndex, endIndex;
    public NodeLink link;
    /** The block it falls through to. */
    public FlowNode next;

    /** The instruction a handler starts at. */
    public static class CatchEntry {

        public ExecPoint target;
    }

    public FlowNode(int index) {
        this.index = index;
    }

    public void chainTo(FlowNode node) {
        next = node;
    }

    public void addPoint(ExecPoint point) {
        if (points == null || lastIndex + 1 == points.length) {
            points = java.util.Arrays.copyOf(points == null ? new ExecPoint[0] : points, 2 * lastIndex + 4);
        }
        points[++lastIndex] = point;
    }

    /** @return the last instruction, null when none */
    public ExecPoint lastPoint() {
        return lastIndex < 0 ? null : points[lastIndex];
    }

    public ExecPoint peekPoint() {
        return lastPoint();
    }

    public void dropPoint() {
        points[lastIndex--] = null;
    }
}
