package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Merges the values of a local at a join; the loop passes expect none.
 */
public class Phi extends Statement {

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
