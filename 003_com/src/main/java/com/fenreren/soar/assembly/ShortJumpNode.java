package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.errors.UnsupportedOperation;

/**
 * A short jump is a control flow instruction that may be relaxed
 */
public class ShortJumpNode extends BranchNode implements ist.microjvm.opcodes.Opcodes {
    
    /**
     * First operand
     */
    public StackSlot source;
    
    /**
     * Can the instruction be relaxed?
     */
    public boolean relaxable;
    
    /**
     * Second operand
     */
    public StackSlot destination;
    
    /**
     * Constructor
     * 
     * @param exec the opcode of the node
     * @param src the first operand
     * @param dst the second operand
     * @param relax do we want it to be relaxable?
     */
    public ShortJumpNode(int exec, StackSlot src, StackSlot dst, boolean relax) {
        super(exec);
        source = src;
        destination = dst;
        relaxable = relax;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public boolean relax() {
        
        boolean flag = false;
        
        int old = opcode;
        
        // positions must be known
        if (context.target.address != -1 && offset != -1) {
            
            // check the relaxability 
            if (relaxable) {
                
                // get the distance
                int idx = computeOffset();
                
                // the distance does not fit in an unsigned byte
                if (idx != (((byte) idx) & 0xFF)) {

                    // must change
                    flag = true;
                    int js = old;
        
                    // get the other form of the opcode
                    switch (old) {
                        case 52:  js = 51;   break;
                        case 54:  js = 53;   break;
                        case 56:  js = 55;   break;
                        case 58:  js = 57;   break;
                        case 161: js = 160;  break;
                        case 163: js = 162;  break;
                        case 233: js = 232;  break;
                        case 235: js = 234;  break;
                        default:throw new UnsupportedOperation().withCode(3);
                    }
                    
                    // set it there
                    opcode = js;
                    
                    // relaxed only once
                    relaxable = false;
                }
            } // otherwise stay like it is
                
        } else flag = true;
        
        // ok
        return flag;
    }
}
