package com.fenreren.soar.codegen.assembly;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;

/**
 * Loads a static field into a slot (opcodes 120-124, 198) or stores a slot into it (129-132, 191). The
 * reference forms are {@code compressed}.
 */
public class StaticAccessNode extends ExecPoint {

    public StackSlot operand;
    public FieldInfo field;
    public boolean compressed;

    public StaticAccessNode(int exec, StackSlot operand, FieldInfo field, boolean compressed) {
        super(exec);
        this.operand = operand;
        this.field = field;
        this.compressed = compressed;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
