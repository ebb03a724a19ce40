package com.fenreren.soar.ir.operands;

import com.fenreren.soar.ir.Node;

/**
 * An operand of an IR operation; {@code type} is its value kind (3 reference ... 11 long).
 */
public abstract class Operand extends Node {

	public byte type;

	public Operand(int index, byte type) {
		super(index);
		this.type = type;
	}

	/** Words the value takes on the operand stack: 2 for long and double, else 1. */
	public byte getSize() {
		return (byte) (type == 7 || type == 11 ? 2 : 1);
	}

	public boolean isConstant() {
		return false;
	}

	/** True for a local variable of the bytecode ({@link LabelRef}). */
	public boolean isLabel() {
		return false;
	}
}
