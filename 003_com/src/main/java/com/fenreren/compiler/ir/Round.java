package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Converts {@link #operand} to the type of {@link #target}.
 */
public class Round extends Statement {

    public Expression operand;

    public Local target;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
