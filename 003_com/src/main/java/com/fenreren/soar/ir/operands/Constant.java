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
	public void accept(NodeVisitor visitor) {
		visitor.visitConstant(this);
	}
}
