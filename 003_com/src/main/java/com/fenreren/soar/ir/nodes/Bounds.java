package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.BasicBlock;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents a test that raises an <code>out of bounds</code> exception.
 */
public class Bounds extends Callable {
	/** */
	public int position;
	
	/** */
	public int length;
	
	/** Public constructor for Bounds. */
	public Bounds(Operand key, BasicBlock defaultTarget, int lowKey, int highKey, BasicBlock[] targets, int insertCode) {
		// Callable keeps defaultTarget apart from targets and puts it first in getOperands.
		super(key, defaultTarget, targets, insertCode);
		
		// lowKey and highKey are stored without checking that low does not exceed high.
		position = lowKey;
		length = highKey;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
