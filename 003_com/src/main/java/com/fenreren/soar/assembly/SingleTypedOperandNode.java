package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.bytecode.RuntimeClass;

/**
 * A node with a single operand and a type
 */
public class SingleTypedOperandNode extends ExecPoint {
    
    /**
     * Operand
     */
    public StackSlot operand;

    public RuntimeClass type;
    
    /**
     * Constructs a typed single operand node
     * 
     * @param exec the opcode of the node
     * @param op the operand
     * @param clazz the runtime class type associated to the node
     */
    public SingleTypedOperandNode(int exec, StackSlot op, RuntimeClass clazz) {
        super(exec);
        operand = op;
        type = clazz;
    }
    
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public boolean relax() {
        // never relaxed
        return false;
    }
}
