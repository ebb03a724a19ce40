package com.fenreren.soar.ir;

import com.fenreren.soar.bytecode.RuntimeClass;

/**
 * An exception edge: the blocks from {@code from} up to {@code to} (bytecode offsets by their
 * {@code index}) are guarded by {@code handler} for the exceptions of {@code runtimeClass} (null: any).
 */
public class FlowEdge {

	public BasicBlock from, to, handler;
	public RuntimeClass runtimeClass;
	public int index;
	public boolean done;

	public FlowEdge(BasicBlock from, BasicBlock to, BasicBlock handler, RuntimeClass type) {
		this.from = from;
		this.to = to;
		this.handler = handler;
		this.runtimeClass = type;
	}
}
