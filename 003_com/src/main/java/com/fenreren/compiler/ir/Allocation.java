package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Allocates memory into {@link #target}.
 */
public class Allocation extends Statement {

    public Local target;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
