package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Ends a block by returning {@link #value} from the method.
 */
public class ReturnValue extends Jump {

    public Local value;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
