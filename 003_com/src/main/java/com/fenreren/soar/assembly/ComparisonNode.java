package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * A node with one operand and a long constant, whose opcode depends on the parity of its offset
 */
public class ComparisonNode extends ExecPoint implements ist.microjvm.opcodes.Opcodes {
    
    /**
     * First operand
     */
    public StackSlot operand;
    
    /**
     * Value of the constant
     */
    public long constant;
    
    /**
     * Constructor for a single operand node
     * 
     * @param exec the opcode of the node
     * @param op the operand
     * @param c the constant
     */
    public ComparisonNode(int exec, StackSlot op, long c) {
        super(exec);
        operand = op;
        constant = c;
    }
    
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public boolean relax() {
        
        int old = opcode;
        boolean flag = false;

        // select the opcode using the parity of the offset
        if ((offset & 1)==0) {
            if (old == 8  ) old = 7;
            if (old == 10 ) old = 9;
            if (old == 13 ) old = 12;
        }
        else {
            if (old == 7  ) old = 8;
            if (old == 9  ) old = 10;
            if (old == 12 ) old = 13;
        }
        
        // set it back
        opcode = old;
        
        // ok
        return flag;
    }
}
