package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Calls a method with {@link #arguments} on {@link #receiver} (null for a static call) and writes {@link #result}
 * (null for none).
 */
public class MethodCall extends Statement {

    public Expression[] arguments;

    public Local receiver;

    public Local result;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
