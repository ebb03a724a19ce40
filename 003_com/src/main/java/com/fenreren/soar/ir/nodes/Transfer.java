package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents a conditional or unconditional jump.
 */
public abstract class Transfer extends Operation {
	/** */
	public Location from;
	
	/** */
	public Operand operand;
	
	/** */
	public byte kind;
	
	/** */
	public boolean flagged;
	
	/** Indicates whether the structure is a do/while one or not. */
	public boolean inverted;
	
	/** Public constructor for Transfer. */
	public Transfer(int insertCode) {
		// from, operand and kind are left unset for subclasses to assign. flagged and inverted
		// start false.
		super(insertCode);
	}
}
