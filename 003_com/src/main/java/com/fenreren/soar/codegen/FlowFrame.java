package com.fenreren.soar.codegen;

/**
 * The generated code of a method: its blocks up to top, the offsets of its first and past-the-end bytes.
 */
public class FlowFrame {

	public FlowNode[] nodeStack;
	public int top = -1;
	public int codeStart, codeEnd;

	public void push(FlowNode node) {
		if (nodeStack == null || top + 1 == nodeStack.length) {
			nodeStack = java.util.Arrays.copyOf(nodeStack == null ? new FlowNode[0] : nodeStack, 2 * top + 4);
		}
		nodeStack[++top] = node;
	}
}
