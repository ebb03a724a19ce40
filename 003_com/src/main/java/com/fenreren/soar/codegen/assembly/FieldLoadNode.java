package com.fenreren.soar.codegen.assembly;

import com.fenreren.soar.assembly.RangeCheckNode;
import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.codegen.NodeVisitor;
import com.fenreren.soar.codegen.StackSlot;
import com.fenreren.soar.errors.UnsupportedOperation;

/**
 * Loads an instance field into a slot ({@code left}) from the object in {@code right}. Its field offset is
 * written scaled by the size of the field in one byte, or in a nibble when the object is {@code this}
 * ({@code wide}), or unscaled in two bytes ({@code checked}, opcodes 200, 240-244).
 */
public class FieldLoadNode extends RangeCheckNode {

    public FieldLoadNode(int exec, StackSlot dest, StackSlot object, FieldInfo field, boolean compressed,
            boolean large) {
        super(exec, dest, object, field, compressed, large);
    }

    /** @return the shift that scales the field offset of a field access opcode */
    public static int scale(int opcode) {
        switch (opcode) {
        case 164: case 169: case 175: case 179: return 0;
        case 165: case 166: case 170: case 171: case 176: case 180: return 1;
        default: return 2;
        }
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean relax() {
        if (!checked && limitSource.slot >> scale(opcode) > (wide ? 15 : 255)) {
            throw new UnsupportedOperation().withCode(18);
        }
        return false;
    }
}
