package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.BasicBlock;
import com.fenreren.soar.ir.NodeVisitor;

/**
 * Represents the invocation of a calculated value.
 */
public class Value extends Operation {
	/** */
	public BasicBlock target;
	
	/** Public constructor for Value. */
	public Value(int insertCode) {
		super(insertCode);
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
	
	/**
	 * Sets the outgoing target.
	 * 
	 * @param bb the outgoing target.
	 */
	public void setTarget(BasicBlock bb) {
		target = bb;
	}
	
	/**
	 * Returns a table containing all targets including the extra target.
	 * 
	 * @param extra extra target whose position is the 1st one in the returned collection.
	 */
	public BasicBlock[] getOperands(BasicBlock extra) {
		if (extra == null) {
			return new BasicBlock[] { target };
		}
		else return new BasicBlock[] { extra, target };
	}
}
