package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * A node supporting three operands
 *
 */
public class TripleOperandNode extends ExecPoint {
    
    /**
     * First operand
     */
    public StackSlot first;
    
    /**
     * Second operand
     */
    public StackSlot second;
    
    /**
     * Third operand
     */
    public StackSlot third;
    
    /**
     * Constructs a node with three operands
     * 
     * @param exec the opcode of the node
     * @param op1 the first operand
     * @param op2 the second operand
     * @param op3 the third operand
     */
    public TripleOperandNode(int exec, StackSlot op1, StackSlot op2, StackSlot op3) {
        super(exec);
        first = op1;
        second = op2;
        third = op3;
    }
    
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public boolean relax() {
        // no
        return false;
    }
}
