package com.fenreren.soar.codegen.assembly;

import com.fenreren.soar.assembly.SingleOperandNode;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * A table switch (opcode 37) on the value of a slot, for the keys {@code low} to {@code high}; its link is a
 * SwitchLink to the default block and to the block of each key.
 */
public class SizedOperandNode extends SingleOperandNode {

    public int low, high;

    public SizedOperandNode(int exec, StackSlot operand, int low, int high) {
        super(exec, operand);
        this.low = low;
        this.high = high;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
