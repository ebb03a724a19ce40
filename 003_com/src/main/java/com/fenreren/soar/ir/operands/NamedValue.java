/*
 * A reference-kind constant (type 3) that carries a string symbol; visitors receive it through
 * their named-value method rather than the plain constant one.
 */
package com.fenreren.soar.ir.operands;

import com.fenreren.soar.bytecode.Symbol;
import com.fenreren.soar.ir.NodeVisitor;

/**
 * A string constant.
 */
public class NamedValue extends Constant {

	public final Symbol constant;

	public NamedValue(Symbol constant) {
		super((byte) 3, 1); // not null
		this.constant = constant;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitNamedValue(this);
	}
}
