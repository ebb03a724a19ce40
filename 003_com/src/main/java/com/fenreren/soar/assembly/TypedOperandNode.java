package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.bytecode.RuntimeClass;

/**
 * Two operands with a type
 *
 */
public class TypedOperandNode extends ExecPoint {
    
    /**
     * Left operand
     */
    public StackSlot left;
    
    /**
     * Right operand
     */
    public StackSlot right;
    
    /**
     * Type associated with the node
     */
    public RuntimeClass type;
    
    /**
     * Constructor of a typed node
     * 
     * @param exec the opcode of the node
     * @param l the left hand side operand
     * @param r the right hand side operand
     * @param clazz the type associated with the node
     */
    public TypedOperandNode(int exec, StackSlot l, StackSlot r, RuntimeClass clazz) {
        super(exec);
        left = l;
        right = r;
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
