package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Enters or exits the monitor of {@link #monitor}.
 */
public class MonitorStatement extends Statement {

    public Expression monitor;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
