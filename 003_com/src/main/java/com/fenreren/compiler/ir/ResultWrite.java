package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Writes the result of the call before it into {@link #target}.
 */
public class ResultWrite extends Statement {

    public Local target;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
