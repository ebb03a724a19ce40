package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * Implements a node accepting three operands with a boolean flag
 */
public class FlaggedTripleNode extends TripleOperandNode {

    /**
     * Flag of the node
     */
    public boolean signed;
    
    /**
     * Constructor for three-operands node
     * 
     * @param exec the opcode of the node
     * @param op1 the first operand
     * @param op2 the second operand
     * @param op3 the third operand
     * @param s the flag of the node
     */
    public FlaggedTripleNode(int exec, StackSlot op1, StackSlot op2, StackSlot op3, boolean s) {
        super(exec, op1, op2, op3);
        signed = s;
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
