package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Checks a divisor against zero.
 */
public class ZeroCheck extends Statement {

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
