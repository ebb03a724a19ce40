package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * Implements a node with an operand and an index
 */
public class LoadIndexNode extends ExecPoint {
    
    /**
     * Operand of the node
     */
    public StackSlot operand;
    
    /**
     * An indexed node
     * 
     * @param exec the opcode of the node
     * @param op the operand
     * @param idx the index, stored as the node value
     */
    public LoadIndexNode(int exec, StackSlot op, int idx) {
        super(exec);
        operand = op;
        value = idx;
    }
    
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean relax() {
        // cannot be relaxed
        return false;
    }
}
