package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Reads the exception being caught into {@link #target}.
 */
public class CaughtException extends Statement {

    public Local target;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
