package com.fenreren.soar.ir.operands;

import com.fenreren.soar.ir.NodeVisitor;

/**
 * A constant operand: its bits in {@code value}.
 */
public class Constant extends Operand {

	public long value;

	public Constant(byte type, long value) {
		super(-1, type);
		this.value = value;
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	/** The smallest integer kind that holds the value: 8 byte, 9 short, 10 int, 11 long. */
	public byte getKind() {
		return (byte) (value == (byte) value ? 8 : value == (short) value ? 9 : value == (int) value ? 10 : 11);
	}

	/** The kind the constant is loaded as: 3 for a reference, else its smallest integer kind. */
	public byte getType() {
		return type == 3 ? type : getKind();
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitConstant(this);
	}
}
