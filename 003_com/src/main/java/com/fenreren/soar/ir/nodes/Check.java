package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents any test implying throwing an exception on exit...
 */
public class Check extends Operation {
	/** */
	public Operand operand;
	
	/** */
	public boolean negated;
	
	/**
	 * Public constructor for Check.
	 * 
	 * @param result
	 * @param negation
	 * @param insertCode
	 */
	public Check(Operand result, boolean negation, int insertCode) {
		super(insertCode);
		
		operand = result;
		negated = negation;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
