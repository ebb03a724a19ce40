package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents an unconditionnal jump.
 */
public class Jump extends Transfer {
	/** */
	public Location to;
	
	/** Public constructor for Jump. */
	public Jump(Location result, Operand destination, Location destinationR, byte loopKind, int insertCode) {
		super(insertCode);
		
		from = result;
		operand = destination;
		to = destinationR;
		kind = loopKind;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
