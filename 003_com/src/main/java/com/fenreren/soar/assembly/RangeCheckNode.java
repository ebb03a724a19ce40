package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.soar.bytecode.FieldInfo;

/**
 * A node whose field slot is limited by its opcode
 */
public class RangeCheckNode extends ExecPoint implements ist.microjvm.opcodes.Opcodes {
    
    /**
     * Left side operand
     */
    public StackSlot left;
    
    /**
     * Right side operand
     */
    public StackSlot right;
    
    /**
     * Information about the targeted field
     */
    public FieldInfo limitSource;
    
    /**
     * Wide flag
     */
    public boolean wide;
    
    /**
     * When set, the slot limit is not checked
     */
    public boolean checked;
    
    /**
     * Range node may never be relaxed
     * 
     * @param exec the opcode of the node
     * @param l the left operand
     * @param r the right side operand
     * @param info information of the target field
     * @param w wide flag
     * @param c skips the slot limit check
     */
    public RangeCheckNode(int exec, StackSlot l, StackSlot r, FieldInfo info, boolean w, boolean c) {
        super(exec);
        left = l;
        right = r;
        limitSource = info;
        wide = w;
        checked = c;
    }
   
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean relax() {
        
        // slot limit depends on the opcode
        if (!checked) {
            
            switch(opcode) {
                case 175:
                case 179:
                    if (limitSource.slot > 255) throw new UnsupportedOperation().withCode(18);
                    break;
                    
                case 176:
                case 180:
                    if (limitSource.slot > 510) throw new UnsupportedOperation().withCode(18);
                    break;
                    
                case 177:
                case 178:
                case 181:
                case 182:
                case 192:
                case 193:
                    if (limitSource.slot > 1020) throw new UnsupportedOperation().withCode(18);
                    break;
                default:
                    // error
                    throw new UnsupportedOperation().withCode(18);
             }   
        }
        
        // nothing can be done
        return false;
    }
}
