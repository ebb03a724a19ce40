package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents a goto.
 */
public class Goto extends Transfer {
	/** */
	public Operand otherOperand;
	
	/** Public constructor for Goto. */
	public Goto(Location result, Operand destination, Operand destinationR, byte loopKind, int insertCode) {
		super(insertCode);
		
		from = result;
		operand = destination;
		otherOperand = destinationR;
		kind = loopKind;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
