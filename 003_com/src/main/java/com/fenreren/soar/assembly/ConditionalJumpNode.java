package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.bytecode.Symbol;

/**
 * A node whose opcode is rewritten based on the parity of the instruction position
 */
public class ConditionalJumpNode extends ExecPoint implements ist.microjvm.opcodes.Opcodes {

    /**
     * Condition type of the node
     */
    public Symbol type;

    /**
     * Operand
     */
    public StackSlot operand;
    
    public ConditionalJumpNode(int exec, StackSlot operand, Symbol type) {
        super(exec);
        this.operand = operand;
        this.type = type;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public boolean relax() {
        
        int old = opcode;

        // select the opcode using the parity of the offset
        if ((offset & 1)==0) {

            if (old == 15  ) old = 14;
        }
        else {if (old == 14  ) old = 15; }
        
        // set it back
        opcode = old;
        
        // ok
        return false;
    }
}
