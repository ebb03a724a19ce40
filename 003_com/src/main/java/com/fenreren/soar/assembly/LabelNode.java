package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Operand;

/**
 * a Label node is a pseudo node
 */
public class LabelNode extends ExecPoint {
    
    /**
     * Label operand
     */
    public StackSlot label;
    
    /**
     * Constructs a label node
     * 
     * @param lab the label of the target
     * @param ref the operand, kept when it is a label reference
     */
    public LabelNode(StackSlot lab, Operand ref) {
        super(-1);
        label = lab;
        if (ref != null && ref.isLabel()) labelRef = (LabelRef) ref;
    }
    
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }  
    
    @Override
    public boolean isPseudo() {
        // that's it
        return true;
    }

    @Override
    public boolean relax() {
        // never relaxed
        return false;
    }
}
