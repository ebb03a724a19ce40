package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * An instruction node with three operands and a flag
 */
public class QuadOperandNode extends ExecPoint {
    
    /**
     * Operand 1
     */
    public StackSlot first;
    
    /**
     * Operand 2
     */
    public StackSlot second;
    
    /**
     * Operand 3
     */
    public StackSlot third;
    
    /**
     * Flag of the node
     */
    public boolean checked;
    
    /**
     * Flagged node with three operands
     * 
     * @param exec the opcode of the node
     * @param p1 the first operand of the node
     * @param p2 the second operand of the node
     * @param p3 the third operand of the node
     * @param c the flag
     */
    public QuadOperandNode(int exec, StackSlot p1, StackSlot p2, StackSlot p3, boolean c) {
        super(exec);
        first = p1;
        second = p2;
        third = p3;
        checked = c;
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
