package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Checks that the current thread owns the monitor of {@link #monitor}.
 */
public class MonitorCheck extends Statement {

    public Local monitor;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
