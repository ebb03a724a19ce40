package com.fenreren.soar.generator.writer;

import com.fenreren.soar.bytecode.Descriptors;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.locals.LocalVariable;
import com.fenreren.soar.model.ClassModel;

/**
 * Builds the local variable table of a compiled method from its LocalVariableTable; pcs count from the
 * method's code start.
 */
public class LocalsBuilder {

	public final ClassModel owner;
	public LocalVariable[] localSlots;
	/** The index of the last local. */
	public int localCount = -1;

	public LocalsBuilder(ClassModel owner) {
		this.owner = owner;
	}

	public void build(Method method) {
		com.fenreren.soar.bytecode.LocalVariable[] locals = method.localVariables;
		localSlots = new LocalVariable[locals.length];
		for (com.fenreren.soar.bytecode.LocalVariable l : locals) {
			localSlots[++localCount] = new LocalVariable(l.name, l.descriptor, l.index, Descriptors.kindOf(l.descriptor),
					method.codeStart + l.start, method.codeStart + l.start + l.length);
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i <= localCount; i++) {
			LocalVariable l = localSlots[i];
			b.append(l.type.code).append(' ').append(l.symbol.getName()).append(' ').append(l.symbol.getDescriptor())
					.append(" [").append(l.startPc).append(", ").append(l.endPc).append(")\n");
		}
		return b.toString();
	}
}
