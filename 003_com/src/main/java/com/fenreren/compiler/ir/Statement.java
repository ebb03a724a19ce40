package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * A statement of a {@link Block}; {@link #origin} is what it was made from (kept for the statements made from it).
 */
public abstract class Statement {

    public Object origin;

    public abstract void accept(Visitor v);

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
