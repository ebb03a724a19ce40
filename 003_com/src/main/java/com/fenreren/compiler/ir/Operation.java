package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * {@code target = left operator right}, or {@code target = operator left} when {@link #right} is null; the operators
 * are those of {@link IrConstants}.
 */
public class Operation extends Statement {

    public int operator;

    public Local target;

    public Expression left;

    public Expression right;

    public Operation(Object origin, int operator, Local target, Expression left, Expression right) {
        this.origin = origin;
        this.operator = operator;
        this.target = target;
        this.left = left;
        this.right = right;
    }

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }

    @Override
    public String toString() {
        String op = IrConstants.SYMBOLS[operator];
        return target + " = " + (right == null ? op + ' ' + left : left + " " + op + ' ' + right);
    }
}
