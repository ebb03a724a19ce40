package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * A node with two operands and a long constant
 */
public class LongCompareNode extends ExecPoint {
    
    /**
     * First operand
     */
    public StackSlot left;
    
    /**
     * Second operand 
     */
    public StackSlot right;
    
    /**
     * Constant operand
     */
    public long constant;
    
    /**
     * Constructor
     * 
     * @param exec the opcode of the node
     * @param l the first operand
     * @param r the second operand
     * @param c the constant operand
     */
    public LongCompareNode(int exec, StackSlot l, StackSlot r, long c) {
        super(exec);
        left = l;
        right = r;
        constant = c;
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
