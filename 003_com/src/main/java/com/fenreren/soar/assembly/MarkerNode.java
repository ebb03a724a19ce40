package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;

/**
 * A marker node without operands
 */
public class MarkerNode extends ExecPoint {
    
    /**
     * Constructs a marker node
     * 
     * @param exec the opcode of the node
     */
    public MarkerNode(int exec) {
        super(exec);
    }
    
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public boolean relax() {
        // never relaxed
        return false;
    }
}
