package com.fenreren.soar.generator.writer;

import com.fenreren.soar.bytecode.Descriptors;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.codegen.FlowFrame;
import com.fenreren.soar.codegen.FlowNode;
import com.fenreren.soar.locals.LocalVariable;
import com.fenreren.soar.model.ClassModel;

/**
 * Builds the local variable table of a compiled method from its LocalVariableTable; its bytecode pcs become
 * offsets of the generated code.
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
					offsetOf(method, l.start), offsetOf(method, l.start + l.length));
		}
	}

	/**
	 * @return the code offset of a bytecode pc: that of the first block or instruction generated from the nearest pc
	 *         at or after it (the code end when none); the pc from the code start when the method has no generated code
	 */
	private static int offsetOf(Method method, int pc) {
		FlowFrame frame = method.frame;
		if (frame == null) {
			return method.codeStart + pc;
		}
		int[] nearest = { Integer.MAX_VALUE, frame.codeEnd };
		for (int i = 0; i <= frame.top; i++) {
			FlowNode node = frame.nodeStack[i];
			nearer(nearest, pc, node.startIndex, node.address);
			for (int j = 0; j <= node.lastIndex; j++) {
				nearer(nearest, pc, node.points[j].sourceIndex, node.points[j].offset);
			}
		}
		return nearest[1];
	}

	/** Keeps the pc and offset of a block or instruction when its pc is nearer to pc (or as near and its code first). */
	private static void nearer(int[] nearest, int pc, int sourceIndex, int offset) {
		if (sourceIndex >= pc && (sourceIndex < nearest[0] || sourceIndex == nearest[0] && offset < nearest[1])) {
			nearest[0] = sourceIndex;
			nearest[1] = offset;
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
