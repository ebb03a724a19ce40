package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Opens or closes the scope of an exception handler.
 */
public class ExceptionScope extends Statement {

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
