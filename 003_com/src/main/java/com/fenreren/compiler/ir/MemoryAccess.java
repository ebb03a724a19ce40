package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Accesses the memory at {@link #address}.
 */
public class MemoryAccess extends Statement {

    public Local address;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
