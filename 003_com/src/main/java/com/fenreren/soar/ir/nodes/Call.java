package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.BasicBlock;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents the call to a (virtual) method.
 */
public class Call extends Callable {
	/** */
	public int index;
	
	/** */
	public int[] slots;
	
	/** Public constructor for Call. */
	public Call(Operand key, BasicBlock defaultTarget, int count, BasicBlock[] targets, int[] keys, int insertCode) {
		super(key, defaultTarget, targets, insertCode);
		
		// The keys array is kept by reference, so later changes made by the caller show through
		// slots.
		index = count;
		slots = keys;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
