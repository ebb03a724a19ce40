package com.fenreren.soar.ir.operands;

import com.fenreren.soar.bytecode.LocalVariable;
import com.fenreren.soar.ir.BlockChain;
import com.fenreren.soar.ir.MethodNode;
import com.fenreren.soar.ir.NodeVisitor;

/**
 * A local variable slot of the bytecode as read at one offset; the accesses that reach each other
 * share a {@link BlockChain}, resolved into one variable of the graph.
 */
public class LabelRef extends Location {

	public final int pc;
	public BlockChain chain;
	public int labelId;

	public LabelRef(int slot, byte type, MethodNode scope, int pc) {
		super(slot, type, scope);
		this.pc = pc;
	}

	/** The variable the chain resolved to, or this slot. */
	@Override
	public Location resolve() {
		return chain != null && chain.result != null ? chain.result : this;
	}

	@Override
	public int getIndex() {
		Location resolved = resolve();
		return resolved == this ? index : resolved.getIndex();
	}

	/** True when both read or write the same local variable slot. */
	public boolean sameAs(LabelRef other) {
		return index == other.index;
	}

	@Override
	public boolean isLabel() {
		return true;
	}

	/** The name of the slot in the LocalVariableTable at this offset, or null. */
	public char[] getName() {
		LocalVariable[] locals = scope.method.localVariables;
		for (int i = locals == null ? 0 : locals.length; --i >= 0;) {
			LocalVariable v = locals[i];
			if (v.index == index && pc >= v.start && pc < v.start + v.length) {
				return v.name;
			}
		}
		return null;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitLabelRef(this);
	}
}
