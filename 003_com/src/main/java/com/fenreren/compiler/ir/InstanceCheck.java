package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Checks that {@link #operand} is an instance of a class.
 */
public class InstanceCheck extends Statement {

    public Expression operand;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
