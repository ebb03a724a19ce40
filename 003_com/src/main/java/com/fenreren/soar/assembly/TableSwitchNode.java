package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * A table switch node holds an operand and a list of offsets
 */
public class TableSwitchNode extends SingleOperandNode {

    /**
     * Offsets of the case values
     */
    public int[] offsets;
    
    /**
     * Number of defined cases
     */
    public int caseCount;
    
    /**
     * Table switch constructor
     * 
     * @param exec the opcode of the node
     * @param src the operand of the table switch
     * @param list list of offsets
     * @param count number of offsets
     */
    public TableSwitchNode(int exec, StackSlot src, int[] list, int count) {
        super(exec, src);
        offsets = list;
        caseCount = count;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
   
}
