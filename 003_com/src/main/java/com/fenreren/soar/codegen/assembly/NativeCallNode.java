package com.fenreren.soar.codegen.assembly;

import com.fenreren.soar.assembly.MultiOperandNode;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * Calls a native method (opcode 217) by the native id of its class and its index in the class.
 */
public class NativeCallNode extends MultiOperandNode {

    public char nativeId;
    public int tableIndex;

    public NativeCallNode(int exec, StackSlot[] src, StackSlot[] trg, int scnt, int tcnt, char nativeId, int tableIndex) {
        super(exec, src, trg, scnt, tcnt);
        this.nativeId = nativeId;
        this.tableIndex = tableIndex;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
