/*
 * An operand with a fixed 64-bit value and a type code; it answers true to isConstant and returns
 * that value from longValue, which a plain Expression refuses.
 */
package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * A constant operand.
 */
public class Constant extends Expression {

    public long value;

    public Constant(int type, long value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
