package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.bytecode.Method;

/**
 * A node supporting a data area operand
 */
public class ByteDataNode extends MultiOperandNode {
    
    /**
     * Data area of the node
     */
    public byte[] data;
    
    /**
     * Method associated with the data
     */
    public Method pool; 
    
    /**
     * Index associated with the data
     */
    public int index;

    /**
     * Constructs a node that contains a data area
     * 
     * @param exec the opcode of the node
     * @param src source operands
     * @param trg target operands
     * @param scnt source count
     * @param tcnt target count
     * @param meth the method associated with the data
     * @param idx the index
     * @param buffer the data area
     */
    public ByteDataNode(int exec, StackSlot[] src, StackSlot[] trg, int scnt, int tcnt, Method meth, int idx, byte[] buffer) {
        super(exec, src, trg, scnt, tcnt);
        pool = meth;
        index = idx;
        data = buffer;
    }
    
    @Override
    public boolean relax() {
        // never relaxed
        return false;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
