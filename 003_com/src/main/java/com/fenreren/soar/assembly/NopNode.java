package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;

/**
 * A node without operands
 * 
 */
public class NopNode extends ExecPoint {

    /**
     * Construct a node without operands
     * 
     * @param exec the opcode of the node
     */
    public NopNode(int exec) {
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
