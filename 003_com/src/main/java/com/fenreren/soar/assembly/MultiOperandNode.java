package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.StackSlot;

/**
 * A node that support a variable amount of operands
 */
public abstract class MultiOperandNode extends ExecPoint {
    
    /**
     * Number of source operands
     */
    public int sourceCount;
    
    /**
     * Number of target operands
     */
    public int targetCount;
    
    /**
     * Source operands
     */
    public StackSlot[] sources;
    
    /**
     * Target operands
     */    
    public StackSlot[] targets;
    
    /**
     * Creates a multi operand node
     * 
     * @param exec the opcode of the node
     * @param src source operands
     * @param trg target operands
     * @param scnt source count
     * @param tcnt target count
     */
    public MultiOperandNode(int exec, StackSlot[] src, StackSlot[] trg, int scnt, int tcnt) {
        super(exec);
        sources = src;
        targets = trg;
        sourceCount = scnt;
        targetCount = tcnt;
    }
    
}
