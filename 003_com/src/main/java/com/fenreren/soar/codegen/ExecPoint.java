package com.fenreren.soar.codegen;

import com.fenreren.soar.ir.operands.LabelRef;

/**
 * An instruction of generated code: the bytecode pc it comes from and its offset in the code.
 */
public abstract class ExecPoint {

    /** The bytecode pc, -1 when none. */
    public int sourceIndex = -1;
    /** The offset in the generated code, -1 while unknown. */
    public int offset = -1;
    public int opcode;
    /** An immediate operand of the instruction. */
    public int value;
    /** The offset of the last byte of a branch relaxed into a pair (the branch and its fallback jump). */
    public int end;
    /** The bytecode pc of the IR operation it comes from (the line table maps it to a line). */
    public int line;
    /** The local variable a label node starts. */
    public LabelRef labelRef;

    public ExecPoint(int opcode) {
        this.opcode = opcode;
    }

    public abstract void accept(NodeVisitor visitor);

    /**
     * Chooses the form of the instruction once the offsets are known.
     * @return true while the size of the instruction (or an offset it needs) may still change; false for one
     * form only
     */
    public boolean relax() {
        return false;
    }

    /** @return true for a node that writes no byte */
    public boolean isPseudo() {
        return false;
    }
}
