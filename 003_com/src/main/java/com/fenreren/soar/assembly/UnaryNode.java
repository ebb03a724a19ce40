package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * An instruction node that holds one operand
 */
public class UnaryNode extends ExecPoint {
    
    /**
     * Operand of the instruction
     */
    public StackSlot operand;
    
    /**
     * Creation of an unary node
     * 
     * @param exec the opcode of the node
     * @param op the operand for this instruction
     */
    public UnaryNode(int exec, StackSlot op) {
        super(exec);
        operand = op;
    } 
    
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean relax() {
        // no
        return false;
    }
}
