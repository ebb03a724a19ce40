/*
 * Defines a transfer node built from an array location, an index operand, a result location and an
 * element kind, dispatched to visitors via its own visit overload.
 */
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
	public Jump(Location array, Operand index, Location result, byte elementKind, int insertCode) {
		super(insertCode);
		
		from = array;
		operand = index;
		// Only the result location lives in this class; the other three go into Transfer's
		// inherited fields.
		to = result;
		kind = elementKind;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
