package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Reads the object that {@link #reference} refers to into {@link #target}.
 */
public class ReferenceRead extends Statement {

    public Expression reference;

    public Local target;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
