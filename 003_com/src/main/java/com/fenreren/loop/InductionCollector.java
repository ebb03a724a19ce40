package com.fenreren.loop;

import java.util.ArrayList;
import java.util.List;

import com.fenreren.compiler.Visitor;
import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.Expression;
import com.fenreren.compiler.ir.IrConstants;
import com.fenreren.compiler.ir.Local;
import com.fenreren.compiler.ir.Move;
import com.fenreren.compiler.ir.Operation;
import com.fenreren.compiler.ir.Statement;
import com.fenreren.compiler.ir.StatementList;
import com.fenreren.loop.expr.ConstExpr;
import com.fenreren.loop.expr.Expr;
import com.fenreren.loop.expr.InductionStep;

/**
 * Finds the induction variables of a loop. A basic one, {@code i}, is written once, by a {@link Move}, in the blocks
 * run on every iteration, and comes to {@code i = i + c} with {@code c} invariant; a variable derived from it,
 * {@code j}, is written once there and comes to {@code j = scale * i + bias} with invariant scale and bias, reading
 * {@code i} on the same side of its update as {@code j} is written, or through a copy.
 */
public class InductionCollector extends Visitor implements IrConstants {

    private LoopInvariantFinder finder;

    private LoopVariableAnalyzer analyzer;

    // By local: how its only write computes it, that write and the order of that write in the loop
    private InductionStep[] steps;

    private Statement[] writers;

    private int[] positions;

    private int position;

    // The local written by the statement that reads the base of the step expand returned last
    private int reader;

    /**
     * The arrays are indexed by local and rebuilt on each call. Positions follow the order in
     * which the start blocks and their statements are visited, taken as the order they run.
     */
    public InductionSet[] collect(CodeUnit cu, Loop loop, LoopInvariantFinder finder, LoopVariableAnalyzer analyzer) {
        this.finder = finder;
        this.analyzer = analyzer;
        int n = cu.localCount;
        steps = new InductionStep[n];
        writers = new Statement[n];
        positions = new int[n];
        position = 0;
        for (Block b : loop.startBlocks) {
            b.accept(this);
        }

        // Only a Move can close a basic update, as in t = i + 1; i = t: expanding i's copy of t
        // gives base i with scale 1. Marking i as a stop first ends the expansion on i itself.
        // Locals already found basic also stop later expansions.
        boolean[] basic = new boolean[n];
        for (int v = 0; v < n; v++) {
            if (writers[v] instanceof Move) {
                basic[v] = true;
                InductionStep e = expand(steps[v], basic, null);
                basic[v] = e.base == e.variable && is(e.scale, 1);
            }
        }
        // The locals that a basic variable's update goes through are not derived ones
        boolean[] chained = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (basic[i]) {
                expand(steps[i], basic, chained);
            }
        }

        List<InductionSet> sets = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (!basic[i]) {
                continue;
            }
            List<InductionStep> derived = new ArrayList<>();
            List<Move> definitions = new ArrayList<>();
            for (int v = 0; v < n; v++) {
                if (steps[v] == null || basic[v] || chained[v]) {
                    continue;
                }
                // reader must be taken right after this expand, because the next expand overwrites
                // it.
                InductionStep d = expand(steps[v], basic, null);
                boolean copy = writers[reader] instanceof Move;
                // Kept when based on i, not a plain copy of it (scale 1, bias 0), and reading i
                // either through a copy or on the same side of i's update as v is written.
                if (d.base.getIndex() == i && !(is(d.scale, 1) && is(d.bias, 0))
                        && (copy || (positions[reader] < positions[i]) == (positions[v] < positions[i]))) {
                    derived.add(d);
                    // definitions runs parallel to derived: each entry is the copy that read i, or
                    // null.
                    definitions.add(copy ? (Move) writers[reader] : null);
                }
            }
            sets.add(new InductionSet(expand(steps[i], basic, null), derived.toArray(new InductionStep[0]),
                    definitions.toArray(new Move[0])));
        }
        return sets.toArray(new InductionSet[0]);
    }

    // A copy of step where the steps of its base are put in, while the base is not a stop and is written before
    // it is read; marks the bases put in
    private InductionStep expand(InductionStep step, boolean[] stops, boolean[] marks) {
        InductionStep e = new InductionStep(step.target, step.variable, step.scale, step.base, step.bias);
        int r = step.variable.getIndex(), b;
        // Positions fall strictly along the chain, so the loop ends; a local never recorded has no
        // step and position 0.
        while (!stops[b = e.base.getIndex()] && steps[b] != null && positions[b] < positions[r]) {
            e.merge(steps[b]);
            r = b;
            if (marks != null) {
                marks[b] = true;
            }
        }
        reader = r;
        return e;
    }

    private static boolean is(Expr e, long value) {
        Constant c = e.asConstant();
        return c != null && c.value == value;
    }

    private void record(Statement s, InductionStep step) {
        int v = step.variable.getIndex();
        // Counted for every candidate, recorded or not, so positions only give order; recorded
        // ones start at 1.
        position++;
        // Locals written more than once, or based on an invariant, keep no step.
        if (analyzer.isWroteOnce(step.variable) && !finder.isInvariant(step.base)) {
            steps[v] = step;
            writers[v] = s;
            positions[v] = position;
        }
    }

    @Override
    public void visit(StatementList list) {
        // last is the index of the last item, inclusive.
        for (int i = 0; i <= list.last; i++) {
            list.items[i].accept(this);
        }
    }

    @Override
    public void visitBlock(Block b) {
        b.statements.accept(this);
    }

    @Override
    public void visit(Move m) {
        // A Move of anything but a local records nothing and leaves position as it is.
        if (m.source instanceof Local) {
            record(m, new InductionStep(m.origin, m.target, (Local) m.source));
        }
    }

    // target = base + c, base - c, c + base, base * c or c * base, with c invariant
    @Override
    public void visit(Operation op) {
        Expression l = op.left, r = op.right, c;
        Local base;
        // A right operand is required: a unary operation has no c.
        if (l instanceof Local && r != null && finder.isInvariant(r)) {
            base = (Local) l;
            c = r;
        } else if (r instanceof Local && op.operator != SUB && finder.isInvariant(l)) {
            base = (Local) r;
            c = l;
        } else {
            return;
        }
        // Other operators, such as division, record nothing.
        if (op.operator == ADD || op.operator == SUB) {
            // base + c or base - c becomes a bias of 0 combined with c.
            record(op, new InductionStep(op.origin, op.target, base, new ConstExpr(new Constant(base.type, 0)).combine(op.operator, c)));
        } else if (op.operator == MUL) {
            // base * c becomes a scale of 1 times c, with no bias.
            record(op, new InductionStep(op.origin, op.target, new ConstExpr(new Constant(base.type, 1)).combine(MUL, c), base));
        }
    }
}
