package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Copies {@link #operand} into {@link #target} once it is known not to be null.
 */
public class NullCheck extends Statement {

    public Local operand;

    public Local target;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
