package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * A pair of operands within an Exec point
 * 
 */
public class PairOperandNode extends ExecPoint {
    
    /**
     * Left operand
     */
    public StackSlot left;

    /**
     * Right operand
     */    
    public StackSlot right;
 
    /**
     * Main constructor
     * 
     * @param exec the opcode of the node
     * @param l the left operand
     * @param r the right operand
     */
    public PairOperandNode(int exec, StackSlot l, StackSlot r) {
        super(exec);
        left = l;
        right = r;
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
