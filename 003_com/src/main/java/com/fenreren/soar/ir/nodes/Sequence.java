package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;

/**
 * Represents a simple block of code without branching but one or two entry points.
 */
public class Sequence extends Operation {
	/** */
	public Operation[] items = new Operation[20];
	
	/** */
	public int itemCount = -1;
	
	/** Public constructor for Sequence. */
	public Sequence(int insertCode) {
		super(insertCode);
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
	
	/**
	 * Adds an expression at the current position...
	 */
	public void add(Operation expression) {
		try {
			items[++itemCount] = expression;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			System.arraycopy(items, 0, items = new Operation[itemCount * 2], 0, itemCount);
			items[itemCount] = expression;
		}
	}
	
	/**
	 * Returns the size of the block.
	 */
	public int size() {
		return itemCount + 1;
	}
}
