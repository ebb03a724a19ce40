package com.fenreren.soar.ir;

import com.fenreren.soar.Environment;

/**
 * Numbers the blocks of a method graph in reverse post-order from the entry block, so that a block
 * comes before the blocks it reaches except along loops; blocks that are not reached come last.
 */
public class BlockNumbering {

	private final MethodNode graph;
	private final int[] numbers;
	private int next;

	public BlockNumbering(Environment environment, MethodNode graph) {
		this.graph = graph;
		numbers = new int[graph.operands.length];
		next = numbers.length;
	}

	public void compute() {
		BasicBlock[] blocks = graph.operands;
		boolean[] seen = new boolean[blocks.length];
		visit(graph.block, seen);
		int first = next, unreached = blocks.length - next;
		for (int i = blocks.length; --i >= 0;) {
			numbers[i] = seen[i] ? numbers[i] - first : unreached++;
		}
	}

	private void visit(BasicBlock block, boolean[] seen) {
		seen[block.orderIndex] = true;
		BasicBlock[] successors = block.getSuccessors();
		for (int i = successors.length; --i >= 0;) {
			if (!seen[successors[i].orderIndex]) {
				visit(successors[i], seen);
			}
		}
		numbers[block.orderIndex] = --next;
	}

	/** The number of each block, by its position in the graph. */
	public int[] getNumbers() {
		return numbers;
	}
}
