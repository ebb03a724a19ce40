package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;

/**
 * A generic node that support a (simple) int value
 */
public class IntValueNode extends ExecPoint {
    
    /**
     * Creates an int value node
     * 
     * @param exec the opcode of the node
     * @param val the int value of the node
     */
    public IntValueNode(int exec, int val) {
        super(exec);
        value = val;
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
