package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents the checked narrowing of a reference.
 */
public class Cast extends Operation {
	/** */
	public Operand operand;
	
	/** Public constructor for Cast. */
	public Cast(Operand value, int insertCode) {
		super(insertCode);
		
		operand = value;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
