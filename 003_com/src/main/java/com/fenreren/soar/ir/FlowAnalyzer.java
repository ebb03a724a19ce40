package com.fenreren.soar.ir;

import com.fenreren.soar.Environment;

/**
 * Finds the loops of a method graph from its back edges (a branch to a block numbered no later) and
 * sets the loop depth ({@code repeat}) of each block, which weighs its operations in the allocation.
 */
public class FlowAnalyzer extends NodeVisitor {

	public FlowAnalyzer(Environment environment) {
	}

	@Override
	public void visitMethod(MethodNode method) {
		BasicBlock[] blocks = method.operands;
		for (BasicBlock block : blocks) {
			block.repeat = 0;
		}
		for (BasicBlock block : blocks) {
			for (BasicBlock header : block.getSuccessors()) {
				if (header.number <= block.number) {
					boolean[] body = new boolean[blocks.length];
					body[header.orderIndex] = true;
					collect(block, body);
					for (BasicBlock b : blocks) {
						b.repeat += body[b.orderIndex] ? 1 : 0;
					}
				}
			}
		}
	}

	/** Adds to the loop body the blocks that reach the back edge's source without passing its header. */
	private void collect(BasicBlock block, boolean[] body) {
		if (!body[block.orderIndex]) {
			body[block.orderIndex] = true;
			for (BasicBlock predecessor : block.predecessors) {
				collect(predecessor, body);
			}
		}
	}
}
