package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.bytecode.Method;

/**
 * A variable operand node referencing a method
 */
public class ConstantRefNode extends MultiOperandNode {
    
    /**
     * The referenced method
     */
    public Method constant;

    /**
     * Create a node with sources and targets
     * 
     * @param exec the opcode of the node
     * @param src an array of source operands
     * @param trg an array of target operands
     * @param scnt the sources actual count
     * @param tcnt the targets actual count
     * @param cst the referenced method
     */
    public ConstantRefNode(int exec, StackSlot[] src, StackSlot[] trg, int scnt, int tcnt, Method cst) {
        super(exec, src, trg, scnt, tcnt);
        constant = cst;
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
