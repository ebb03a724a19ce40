package com.fenreren.soar.ir.operands;

import com.fenreren.soar.ir.MethodNode;
import com.fenreren.soar.ir.NodeVisitor;

/**
 * A variable of a method graph; its index is its number in the graph's variables.
 */
public class Location extends Operand {

	public final MethodNode scope;

	public Location(int number, byte type, MethodNode scope) {
		super(number, type);
		this.scope = scope;
	}

	/** The variable this operand stands for: itself. */
	public Location resolve() {
		return this;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitLocation(this);
	}
}
