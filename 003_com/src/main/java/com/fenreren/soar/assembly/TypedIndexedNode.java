package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.bytecode.RuntimeClass;

/**
 * Implements a node with an operand, a type and an index
 */
public class TypedIndexedNode extends ExecPoint {
    
    /**
     * Operand of the node
     */
    public StackSlot operand;
    
    /**
     * Data type
     */
    public RuntimeClass type;
    
    /**
     * Index value
     */
    public int index;
    
    /**
     * A typed index
     * 
     * @param exec the opcode of the node
     * @param op the operand
     * @param type the data type
     * @param idx the index
     */
    public TypedIndexedNode(int exec, StackSlot op, RuntimeClass type, int idx) {
        super(exec);
        operand = op;
        this.type = type;
        index = idx;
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
