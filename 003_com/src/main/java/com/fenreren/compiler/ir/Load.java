package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Reads the memory that {@link #operand} designates.
 */
public class Load extends Statement {

    public Expression operand;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
