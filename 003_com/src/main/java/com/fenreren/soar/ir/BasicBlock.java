package com.fenreren.soar.ir;

import com.fenreren.soar.ir.nodes.Operation;
import com.fenreren.soar.ir.nodes.Sequence;

/**
 * A basic block: the bytecode range from {@code index} to {@code endIndex}, its body of operations,
 * and its terminator ({@code tail}: a goto, branch, switch or return), if any.
 */
public class BasicBlock extends Node {

	public Sequence sequence;
	public Operation tail;
	public int endIndex;
	/** Dense number of the block in its method, 0 to n-1. */
	public int number;
	public int repeat;

	public BasicBlock(int index, int endIndex) {
		super(index);
		this.endIndex = endIndex;
		sequence = new Sequence(index);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitBlock(this);
	}
}
