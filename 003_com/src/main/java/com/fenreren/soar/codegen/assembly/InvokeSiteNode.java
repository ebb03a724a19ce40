package com.fenreren.soar.codegen.assembly;

import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * Calls an intrinsic (opcode 141): the virtual machine runs the method on its first primitive and reference
 * arguments and puts the result in {@code result}; a slot is null when there is none.
 */
public class InvokeSiteNode extends ExecPoint {

    public Method method;
    public StackSlot primitive, reference, result;

    public InvokeSiteNode(int exec, Method method, StackSlot primitive, StackSlot reference, StackSlot result) {
        super(exec);
        this.method = method;
        this.primitive = primitive;
        this.reference = reference;
        this.result = result;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
