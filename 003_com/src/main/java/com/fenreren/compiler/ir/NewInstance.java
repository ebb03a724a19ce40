package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Creates an object into {@link #target}.
 */
public class NewInstance extends Statement {

    public Local target;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
