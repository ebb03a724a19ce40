package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.InstructionSize;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.errors.UnsupportedOperation;

/**
 * A branch node that may be rewritten into an inverted branch followed by a fallback jump
 *
 */
public class WideBranchNode extends BranchNode implements ist.microjvm.opcodes.Opcodes {
    
    /**
     * delta of the instruction
     */
    public long delta;
    
    /**
     * Can the instruction be relaxed?
     */
    public boolean relaxable;
    
    /**
     * Operand of the branch
     */
    public StackSlot operand;
    
    /**
     * Direction of the jump
     */
    public boolean forward;
    
    /**
     * Inverted flag
     */
    public boolean inverted;
    
    /**
     * Fallback jump created when the branch is relaxed
     */
    public DistanceNode fallback;
    
    /**
     * Conditional wide branch
     * 
     * @param exec the opcode of the node
     * @param src the operand that is required by the branch instruction
     * @param d the delta of the branch instruction, between -127 and 126
     * @param fwd true means forward
     */
    public WideBranchNode(int exec, StackSlot src, long d, boolean fwd) {
        
        // make sure of that
        super(exec);
        
        // not suitable
        if (d > 126 || d < -127) throw new UnsupportedOperation().withCode(17);
        
        // save
        operand = src; 
        delta = d;
        relaxable = true;
        forward = fwd;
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
       
        // check distance
        int target = context.target.address;

        // positions must be known
        if (target != -1 && offset != -1) {
            
            // check relax
            if (relaxable) {

                // get the distance
                int idx = computeOffset();
                
                // the distance does not fit in an unsigned byte
                if (idx != (((byte) idx) & 0xFF)) {
                 
                    // must change
                    flag = true;
                    int js = old;
                    int fallbackOpcode;
                    
                    // get the inverted branch and the fallback jump
                    switch (old) {
                        case 41:  js = 42;  fallbackOpcode = 40;   break;
                        case 42:  js = 41;  fallbackOpcode = 40;   break;
                        case 43:  js = 45;  fallbackOpcode = 40;   break;
                        case 44:  js = 46;  fallbackOpcode = 40;   break;
                        case 45:  js = 43;  fallbackOpcode = 40;   break;
                        case 46:  js = 44;  fallbackOpcode = 40;   break;
                        case 47:  js = 48;  fallbackOpcode = 40;   break;
                        case 48:  js = 47;  fallbackOpcode = 40;   break;
                        case 49:  js = 50;  fallbackOpcode = 40;  delta -= 1;  break;
                        case 50:  js = 49;  fallbackOpcode = 40;  delta += 1;  break;
                        case 59:  js = 60;  fallbackOpcode = 40;   break;
                        case 60:  js = 59;  fallbackOpcode = 40;   break;
                        case 61:  js = 62;  fallbackOpcode = 40;   break;
                        case 62:  js = 61;  fallbackOpcode = 40;   break;
                        case 224: js = 42;  fallbackOpcode = 204;  break;
                        case 225: js = 41;  fallbackOpcode = 204;  break;
                        case 226: js = 45;  fallbackOpcode = 204;  break;
                        case 227: js = 46;  fallbackOpcode = 204;  break;
                        case 228: js = 43;  fallbackOpcode = 204;  break;
                        case 229: js = 44;  fallbackOpcode = 204;  break;
                        case 238: js = 60;  fallbackOpcode = 204;  break;
                        case 239: js = 59;  fallbackOpcode = 204;  break;
                        default:throw new UnsupportedOperation().withCode(17);
                    } 
                    
                    // set it there
                    opcode = js;
                    
                    // not anymore
                    relaxable = false;
                    
                    // create the fallback jump
                    fallback = new DistanceNode(fallbackOpcode);
                    
                    // record the context
                    fallback.context = context;
                }
            } // otherwise stay like it is
                
        } else flag = true;
        
        // ok
        return flag;
    }
    
    @Override
    public int computeOffset() {
        
        // not relaxed yet: default distance
        if (relaxable) return super.computeOffset();
        
        int idx = offset;
        
        // distance measured from the end of the node
        return Math.abs(end + 1 - idx - InstructionSize.of(this));
    }
}
