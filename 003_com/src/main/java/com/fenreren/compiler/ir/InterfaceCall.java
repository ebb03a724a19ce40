package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * A call of an interface method, found through {@link #selector}.
 */
public class InterfaceCall extends MethodCall {

    public Local selector;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
