package com.fenreren.soar.codegen;

import com.fenreren.soar.emit.CodeBuffer;
import com.fenreren.soar.emit.context.Context;

/**
 * The size in bytes of an instruction in its present form, as {@link CodeEncoder} writes it.
 */
public class InstructionSize {

    public static int of(ExecPoint point) {
        CodeWriter writer = new CodeWriter(new CodeBuffer(16, false), new Context(null, null));
        point.accept(new CodeEncoder(writer, true));
        return writer.position;
    }
}
