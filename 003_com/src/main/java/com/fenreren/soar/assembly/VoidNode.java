package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;

/**
 * Implements a void node
 */
public class VoidNode extends ExecPoint {

    /**
     * Construct a void node
     * 
     * @param exec the opcode of the node
     */
    public VoidNode(int exec) {
        super(exec);
    }

    @Override
    public boolean relax() {
        // never relaxed
        return false;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

}
