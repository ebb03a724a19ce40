package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Throws the exception held by {@link #local} if there is one.
 */
public class ExceptionCheck extends Statement {

    public Local local;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
