package com.fenreren.soar.ir.operands;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.ir.NodeVisitor;

/**
 * A class constant (ldc of a class).
 */
public class ClassConst extends Constant {

	public final RuntimeClass value;

	public ClassConst(RuntimeClass value) {
		super((byte) 3, 1); // not null
		this.value = value;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitClassConst(this);
	}
}
