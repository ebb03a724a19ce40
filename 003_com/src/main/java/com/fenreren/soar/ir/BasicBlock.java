package com.fenreren.soar.ir;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.ir.nodes.Callable;
import com.fenreren.soar.ir.nodes.Operation;
import com.fenreren.soar.ir.nodes.Sequence;
import com.fenreren.soar.ir.nodes.Value;

/**
 * A basic block: the bytecode range from {@code index} to {@code endIndex}, its body of operations,
 * and its terminator ({@code tail}: a goto, branch, switch or return), if any. Unless it is closed, a
 * block falls through to {@code implicitGoto}, the block after it.
 */
public class BasicBlock extends Node {

	public Sequence sequence;
	public Operation tail;
	public int endIndex;
	/** Dense number of the block in its method, 0 to n-1. */
	public int number;
	/** Loop depth of the block. */
	public int repeat;
	/** Position of the block in its method's blocks. */
	public int orderIndex;
	/** True when the block has code, and when it lies in a range guarded by an exception handler. */
	public boolean reachable, queued;
	public BasicBlock dominator;
	/** The blocks that branch or fall through to this one, or that throw to it (once per edge). */
	public BasicBlock[] predecessors = new BasicBlock[0];
	public BasicBlock implicitGoto, implicitPrevious;
	/** The handlers this block may throw to. */
	public BasicBlock[] handlers = new BasicBlock[0];
	/** Operand stacks of the branches to this block; {@code predecessorCount} is the last index. */
	public OperandStack[] entryStack;
	public int predecessorCount = -1;

	public BasicBlock(int index, int endIndex) {
		super(index);
		this.endIndex = endIndex;
		sequence = new Sequence(index);
	}

	public void add(Operation operation) {
		sequence.add(operation);
	}

	/** The block does not fall through to the next one. */
	public void close() {
		if (implicitGoto != null) {
			implicitGoto.removePredecessor(this);
			implicitGoto.implicitPrevious = null;
			implicitGoto = null;
		}
	}

	/** Links this block to the one after it, which it falls through to. */
	public void fallTo(BasicBlock next) {
		implicitGoto = next;
		next.implicitPrevious = this;
		next.addPredecessor(this);
	}

	public void setEntryStack(OperandStack stack) {
		if (entryStack == null) {
			entryStack = new OperandStack[2];
		} else if (predecessorCount + 1 == entryStack.length) {
			System.arraycopy(entryStack, 0, entryStack = new OperandStack[entryStack.length * 2], 0, entryStack.length / 2);
		}
		entryStack[++predecessorCount] = stack;
	}

	public void addPredecessor(BasicBlock block) {
		predecessors = java.util.Arrays.copyOf(predecessors, predecessors.length + 1);
		predecessors[predecessors.length - 1] = block;
	}

	private void removePredecessor(BasicBlock block) {
		for (int i = predecessors.length; --i >= 0;) {
			if (predecessors[i] == block) {
				BasicBlock[] left = new BasicBlock[predecessors.length - 1];
				System.arraycopy(predecessors, 0, left, 0, i);
				System.arraycopy(predecessors, i + 1, left, i, left.length - i);
				predecessors = left;
				return;
			}
		}
	}

	private static BasicBlock[] append(BasicBlock[] blocks, BasicBlock block) {
		for (BasicBlock b : blocks) {
			if (b == block) {
				return blocks;
			}
		}
		BasicBlock[] grown = new BasicBlock[blocks.length + 1];
		System.arraycopy(blocks, 0, grown, 0, blocks.length);
		grown[blocks.length] = block;
		return grown;
	}

	/** The blocks control may go to from this one: branch targets, the next block, the handlers. */
	public BasicBlock[] getSuccessors() {
		BasicBlock[] all = handlers;
		if (tail instanceof Value) {
			BasicBlock[] targets = tail instanceof Callable ? ((Callable) tail).getOperands(null) : ((Value) tail).getOperands(null);
			for (BasicBlock target : targets) {
				all = append(all, target);
			}
		}
		return implicitGoto != null ? append(all, implicitGoto) : all;
	}

	/**
	 * Records that this block may throw an exception of a class: each handler of the method whose range
	 * holds this block and that catches that class (or a subclass of it) becomes a successor.
	 */
	public void mark(BlockMarker marker, RuntimeClass type) {
		MethodNode method = marker.body;
		for (int i = method.edgeCount + 1; --i >= 0;) {
			FlowEdge edge = method.edges[i];
			if (index >= edge.from.index && index < edge.to.index && (edge.runtimeClass == null || type == null
					|| type.isSubclassOf(edge.runtimeClass) || edge.runtimeClass.isSubclassOf(type))) {
				applyEdge(edge);
			}
		}
	}

	/** An edge no marked block throws to: this handler gets no predecessor from its range (from {@code from}). */
	public void applyEdge(int from) {
	}

	private void applyEdge(FlowEdge edge) {
		handlers = append(handlers, edge.handler);
		edge.handler.addPredecessor(this);
		edge.done = true;
	}

	/** Weight of an operation of this block for the allocation: higher in loops. */
	public int getPosition() {
		return 1 + 8 * repeat;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitBlock(this);
	}
}
