package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Goes to {@link #target} when {@code left opcode right} holds ({@link IrConstants#LT}...), else to the next block.
 */
public class IfStatement extends Jump {

    public Expression left;

    public Expression right;

    public int opcode;

    public IfStatement(Object origin, int opcode, Expression left, Expression right, Block target) {
        this.origin = origin;
        this.opcode = opcode;
        this.left = left;
        this.right = right;
        this.target = target;
    }

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }

    @Override
    public String toString() {
        return "if " + left + ' ' + IrConstants.SYMBOLS[opcode] + ' ' + right + " goto " + target;
    }
}
