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
	 * @param object
	 * @param enter
	 * @param insertCode
	 */
	public Check(Operand object, boolean enter, int insertCode) {
		super(insertCode);
		
		operand = object;
		// The enter argument becomes negated.
		negated = enter;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
