/*
 * A growable array of statements that is itself a statement, so lists can nest; the slots past
 * last are unused.
 */
package com.fenreren.compiler.ir;

import java.util.Arrays;

import com.fenreren.compiler.Visitor;

/**
 * The statements {@code items[0..last]}, run in order; a list may hold lists.
 */
public class StatementList extends Statement {

    public Statement[] items = new Statement[4];

    public int last = -1;

    public void add(Statement s) {
        // The increment comes first: with 4 slots, the fifth add sets last to 4, which equals the
        // length, so the array doubles to 8.
        if (++last == items.length) {
            items = Arrays.copyOf(items, 2 * last);
        }
        items[last] = s;
    }

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i <= last; i++) {
            // Newlines go only between items, so an empty list prints as an empty string.
            b.append(i == 0 ? "" : "\n").append(items[i]);
        }
        return b.toString();
    }
}
