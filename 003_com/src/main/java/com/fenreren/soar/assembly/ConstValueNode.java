package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;

/**
 * Implements a node holding an int value
 */
public class ConstValueNode extends ExecPoint {
    
    /**
     * Constructs an int value node
     * 
     * @param exec the opcode of the node
     * @param val the value of that node
     */
    public ConstValueNode(int exec, int val) {
        super(exec);
        value = val;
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
