package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;

/**
 * Implements a node holding an int constant
 */
public class ConstantIntNode extends ExecPoint {

    /**
     * Integer value of the constant
     */
    public int constant;
    
    /**
     * Constructs an int constant node
     * 
     * @param exec the opcode of the node
     * @param cst the constant value of that node
     */
    public ConstantIntNode(int exec, int cst) {
        super(exec);
        constant = cst;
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
