package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Ends a block by throwing {@link #exception}.
 */
public class ThrowException extends Jump {

    public Expression exception;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
