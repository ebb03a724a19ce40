package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Reads a constant of the constant pool into {@link #target}.
 */
public class ConstantRead extends Statement {

    public Local target;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
