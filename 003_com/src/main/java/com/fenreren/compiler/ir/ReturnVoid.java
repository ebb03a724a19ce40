package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Ends a block by returning from the method.
 */
public class ReturnVoid extends Jump {

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }

    @Override
    public String toString() {
        return "return";
    }
}
