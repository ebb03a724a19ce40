package com.fenreren.soar.codegen.assembly;

import com.fenreren.soar.assembly.TypedOperandNode;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * Allocates an array (opcodes 136-139) into {@code left}, of the length in {@code right}, of an array class
 * that is also entry {@code index} of the method's constant table.
 */
public class ArrayElementNode extends TypedOperandNode {

    public int index;

    public ArrayElementNode(int exec, StackSlot dest, StackSlot length, RuntimeClass type, int index) {
        super(exec, dest, length, type);
        this.index = index;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
