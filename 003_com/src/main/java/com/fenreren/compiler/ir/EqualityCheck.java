package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Checks two values for equality.
 */
public class EqualityCheck extends Statement {

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
