package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents an interval, eg values to be included : low-high. This is used for <b>lookups</b> or
 * <b>tables</b>
 */
public class Range extends Value {
	/** */
	public int kind;
	
	/** */
	public Operand low;
	
	/** */
	public Operand high;
	
	/** Public constructor for Range. */
	public Range(int rangeKind, Operand low2, Operand high2, int insertCode) {
		super(insertCode);
		
		kind = rangeKind;
		low = low2;
		high = high2;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
