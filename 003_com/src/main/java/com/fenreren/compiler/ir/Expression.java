package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;
import ist.generic.error.UnreachableError;

/**
 * An operand of a statement: a {@link Local} or a {@link Constant}, of a {@link #type}.
 */
public abstract class Expression {

    public int type;

    public boolean isConstant() {
        return false;
    }

    // Only asked of constants
    public long longValue() {
        throw new UnreachableError();
    }

    public abstract void accept(Visitor v);
}
