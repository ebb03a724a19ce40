package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * A variable operand node that holds a size value
 *
 */
public class SizedMultiOperandNode extends MultiOperandNode {

    /**
     * Size value of the node
     */
    public int size;
    
    /**
     * Create a node with sources and targets
     * 
     * @param exec the opcode of the node
     * @param src an array of source operands
     * @param trg an array of target operands
     * @param scnt the sources actual count
     * @param tcnt the targets actual count
     * @param s the size value
     */
    public SizedMultiOperandNode(int exec, StackSlot[] src, StackSlot[] trg, int scnt, int tcnt, int s) {
        super(exec, src, trg, scnt, tcnt);
        size = s;
    }
    
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean relax() {
        // cannot
        return false;
    }

}
