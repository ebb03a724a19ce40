package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Goes to {@link #target}; with none, falls through to the next block.
 */
public class Goto extends Jump {

    public Goto(Object origin) {
        this.origin = origin;
    }

    @Override
    public void accept(Visitor v) {
        v.visitGoto(this);
    }

    @Override
    public String toString() {
        return "goto " + target;
    }
}
