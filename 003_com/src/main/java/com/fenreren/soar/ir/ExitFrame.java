package com.fenreren.soar.ir;

import com.fenreren.soar.ir.nodes.Switch;

/**
 * The call-argument frame of a call or multianewarray node: slots used per register class,
 * nesting depth and number of arguments.
 */
public class ExitFrame {

	public Switch node;
	public int[] counts;
	public int depth, uses;

	public ExitFrame(Switch node, int[] counts, int depth, int uses) {
		this.node = node;
		this.counts = counts;
		this.depth = depth;
		this.uses = uses;
	}
}
