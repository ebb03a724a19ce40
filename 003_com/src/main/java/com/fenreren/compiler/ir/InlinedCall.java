package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * A call replaced by the body of the method it called.
 */
public class InlinedCall extends Statement {

    /**
     * The inlined method: its statements.
     */
    public static class Inlinee {
        public StatementList code;
    }

    public Inlinee inlinee;

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }
}
