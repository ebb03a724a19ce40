package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Allocates an array of {@link #length} elements into {@link #target}.
 */
public class NewArray extends Statement {

    public Local length;

    public Local target;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
