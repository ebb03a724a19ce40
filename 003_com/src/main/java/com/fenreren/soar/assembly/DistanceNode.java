package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.InstructionSize;
import com.fenreren.soar.codegen.NodeLink;
import com.fenreren.soar.codegen.NodeVisitor;

/**
 * A node that references a target instruction through its context
 */
public class DistanceNode extends ExecPoint implements ist.microjvm.opcodes.Opcodes {

    /**
     * Execution context of the node, carries the target 
     */
    public NodeLink context;
    
    /**
     * Creates a node without context
     * 
     * @param exec the opcode of the node
     */
    public DistanceNode(int exec) {
        super(exec);
    }
    
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public boolean relax() {
        
        int old = opcode;

        // init
        boolean flag = false;
        
        // positions must be known
        if (context.target.address != -1 && offset != -1) {

            // only these opcodes have a wide form
            if (old == 39 || old == 205) {

                // compute the relative distance, against 256 unsigned
                int idx = computeOffset();
                
                // too far for the short form
                if (idx > 255) {
                    
                    // must change
                    flag = true;

                    // get the wide form
                    old = (old == 39) ? 40 : 204;
                    
                    // set it there
                    opcode = old;
                } // otherwise stay like it is
            }
        } else flag = true;
        
        // ok
        return flag;
    }
    
    /**
     * Distance between the instruction and its target
     * 
     * @return the absolute distance
     */
    public int computeOffset() {
        
        int idx = offset;
        
        // the size of the instruction is removed from the distance
        return Math.abs(context.target.address - idx - InstructionSize.of(this));
    }
}
