package com.fenreren.loop;

import com.fenreren.compiler.ir.Move;
import com.fenreren.loop.expr.InductionStep;

/**
 * A basic induction variable of a loop, {@code root.variable = root.variable + root.bias} on each iteration, and
 * the variables derived from it, {@code steps[k].variable = steps[k].scale * root.variable + steps[k].bias}.
 * {@code definitions[k]}, when not null, is the copy {@code x = root.variable} that step k reads the variable
 * through, so that it sees the value of the variable at that copy.
 */
public class InductionSet {

    public InductionStep root;

    public InductionStep[] steps;

    public Move[] definitions;

    public InductionSet(InductionStep root, InductionStep[] steps, Move[] definitions) {
        this.root = root;
        this.steps = steps;
        this.definitions = definitions;
    }
}
