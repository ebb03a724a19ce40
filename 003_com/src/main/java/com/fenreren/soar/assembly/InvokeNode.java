package com.fenreren.soar.assembly;

import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.bytecode.RuntimeClass;

/**
 * An invoke node holds a receiver and an array of arguments
 */
public class InvokeNode extends ExecPoint {
    
    /**
     * Reference to the method
     */
    public RuntimeClass methodRef;
    
    /**
     * Size of the return value
     */
    public int returnSize;
    
    /**
     * The receiver of the invocation
     */
    public StackSlot receiver;
    
    /**
     * Arguments of the invoke instruction
     */
    public StackSlot[] arguments;
    
    /**
     * Number of slots used by the arguments
     */
    public int argSlots;
    
    /**
     * Creates a node with an array of argument
     * 
     * @param exec the opcode of the node
     * @param obj the instance object
     * @param args the array of arguments
     * @param size number of slots to be used
     * @param mtd the method to be invoked
     * @param ret the size of the return value  
     */
    public InvokeNode(int exec, StackSlot obj, StackSlot[] args, int size, RuntimeClass mtd, int ret) {
        super(exec);
        receiver = obj;
        arguments = args;
        argSlots = size;
        methodRef = mtd;
        returnSize = ret;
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
