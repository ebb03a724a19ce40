/*
 * A statement that reads one element of an array into a local; it prints as, for example, "v3 =
 * v1[v2]", or "v3 = v1[4]" when the index is a Constant.
 */
package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * Reads the element {@link #index} of {@link #array} into {@link #target}.
 */
public class IndexedAccess extends Statement {

    public Expression array;

    public Expression index;

    /**
     * Always a Local, while the array and the index may be locals or constants.
     */
    public Local target;

    public IndexedAccess(Local target, Expression array, Expression index) {
        this.target = target;
        this.array = array;
        this.index = index;
    }

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }

    @Override
    public String toString() {
        return target + " = " + array + '[' + index + ']';
    }
}
