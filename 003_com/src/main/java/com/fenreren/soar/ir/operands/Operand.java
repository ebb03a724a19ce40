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
}
