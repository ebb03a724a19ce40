package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * A call dispatched on the class of its receiver.
 */
public class VirtualCall extends MethodCall {

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
