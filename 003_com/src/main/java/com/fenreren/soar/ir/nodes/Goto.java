/*
 * Defines a transfer node built from an array location, an index operand, a value operand and an
 * element kind, dispatched to visitors via its own visit overload.
 */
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
	public Goto(Location array, Operand index, Operand value, byte elementKind, int insertCode) {
		super(insertCode);
		
		// from, operand and kind are inherited from Transfer; only the value needs this class's
		// own field.
		from = array;
		operand = index;
		otherOperand = value;
		kind = elementKind;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
