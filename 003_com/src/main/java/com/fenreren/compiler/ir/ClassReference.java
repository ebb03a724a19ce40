package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Resolves a reference to a class.
 */
public class ClassReference extends Statement {

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
