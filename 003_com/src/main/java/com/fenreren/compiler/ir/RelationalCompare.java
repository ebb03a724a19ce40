package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Compares {@link #left} with {@link #right}.
 */
public class RelationalCompare extends Statement {

    public Expression left;

    public Expression right;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
