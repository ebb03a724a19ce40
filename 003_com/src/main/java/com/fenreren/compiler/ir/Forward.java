package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Stands for the statement {@link #inner}.
 */
public class Forward extends Statement {

    public Statement inner;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
