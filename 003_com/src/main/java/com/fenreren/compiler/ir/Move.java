/*
 * A copy statement whose source may be a Local or a Constant, with origin kept from what it was
 * made from; it prints as, for example, "v2 = 7".
 */
package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Copies {@link #source} into {@link #target}.
 */
public class Move extends Statement {

    public Local target;

    public Expression source;

    public Move(Object origin, Local target, Expression source) {
        this.origin = origin;
        this.target = target;
        this.source = source;
    }

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }

    @Override
    public String toString() {
        return target + " = " + source;
    }
}
