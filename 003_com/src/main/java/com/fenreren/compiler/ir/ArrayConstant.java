package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Sets up a constant array.
 */
public class ArrayConstant extends Statement {

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
