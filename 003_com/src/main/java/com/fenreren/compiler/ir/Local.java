package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * A local variable of a {@link CodeUnit}, numbered from 0 to its {@code localCount}; one object a local, as the
 * loop passes compare them by identity.
 */
public class Local extends Expression {

    private final int id;

    public Local(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getIndex() {
        return id;
    }

    public boolean isSame(Local other) {
        return other.id == id;
    }

    @Override
    public void accept(Visitor v) {
        v.visitLocal(this);
    }

    @Override
    public String toString() {
        return "v" + id;
    }
}
