package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.StackSlot;

/**
 * A node supporting a single operand
 *
 */
public abstract class SingleOperandNode extends DistanceNode {
    
    /**
     * Operand of the node
     */
    public StackSlot operand;

    /**
     * Construct a node with a single operand
     * 
     * @param exec the opcode of the node
     * @param op the operand itself
     */
    public SingleOperandNode(int exec, StackSlot op) {
        super(exec);
        operand = op;
    }
}
