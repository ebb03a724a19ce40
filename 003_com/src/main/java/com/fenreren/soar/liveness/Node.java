package com.fenreren.soar.liveness;

/**
 * A variable of the interference graph: its neighbours, the slots it must not take per register
 * class, and its weight (uses weighed by loop depth).
 */
public class Node {

	public int weight;
	public final java.util.BitSet neighbours = new java.util.BitSet();
	/** Forbidden slot intervals: class, first slot, end slot. */
	public int[] forbidden = new int[0];
}
