package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Reads an argument of the method into {@link #target}.
 */
public class ArgumentRead extends Statement {

    public Local target;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
