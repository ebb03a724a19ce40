package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.bytecode.RuntimeClass;

/**
 * A toggle opcode node is a node whose opcode is rewritten based on
 * the parity of the instruction position
 */
public class ToggleOpcodeNode extends ExecPoint implements ist.microjvm.opcodes.Opcodes {
    
    /**
     * Operand
     */
    public StackSlot operand;
    
    /**
     * Type of the operand
     */
    public RuntimeClass type;
    
    /**
     * Constructor for a single operand node
     * 
     * @param exec the opcode of the node
     * @param op the operand
     * @param c the type of the operand
     */
    public ToggleOpcodeNode(int exec, StackSlot op, RuntimeClass c) {
        super(exec);
        operand = op;
        type = c;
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
            if (old == 15) old = 14;
        }
        else {
            if (old == 14) old = 15;
        }
        
        // set it back
        opcode = old;
        
        // ok
        return flag;
    }
}
