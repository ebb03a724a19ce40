package com.fenreren.loop;

import java.util.Arrays;

import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.Expression;
import com.fenreren.compiler.ir.IfStatement;
import com.fenreren.compiler.ir.IndexedAccess;
import com.fenreren.compiler.ir.IrConstants;
import com.fenreren.compiler.ir.Local;
import com.fenreren.compiler.ir.Move;
import com.fenreren.compiler.ir.Operation;
import com.fenreren.compiler.ir.Statement;
import com.fenreren.compiler.ir.StatementList;

/** Builds IR for the tests, blocks laid out in their order, and runs it. */
final class Ir implements IrConstants {

    final CodeUnit cu = new CodeUnit();
    final Local[] v;
    final Block[] b;

    /**
     * Local k gets index k, and block k is chained to fall through into block k + 1, so b[0] is
     * the entry.
     */
    Ir(int locals, int blocks) {
        v = new Local[locals];
        for (int k = 0; k < locals; k++) {
            v[k] = new Local(cu.newLocalId(), TYPE_INT);
        }
        b = new Block[blocks];
        for (int k = 0; k < blocks; k++) {
            b[k] = new Block(cu.newBlockId());
            if (k > 0) {
                b[k - 1].setNext(b[k]);
            }
        }
        cu.entryBlock = b[0];
    }

    static Constant c(long value) {
        return new Constant(TYPE_INT, value);
    }

    Ir op(int block, int operator, int target, Expression left, Expression right) {
        b[block].statements.add(new Operation(null, operator, v[target], left, right));
        return this;
    }

    Ir move(int block, int target, Expression source) {
        b[block].statements.add(new Move(null, v[target], source));
        return this;
    }

    // Runs the unit from its entry with the locals set to init (the others 0) and a[] as the array; returns the locals
    static long[] run(CodeUnit cu, long[] a, long... init) {
        // copyOf pads with zeros to the current localCount, so locals a pass has added get slots
        // too.
        long[] x = Arrays.copyOf(init, cu.localCount);
        int steps = 0;
        for (Block b = cu.entryBlock; b != null; steps++) {
            // More than 10000 block visits is taken as a loop that never ends, failing the test
            // instead of hanging it.
            if (steps > 10000) {
                throw new AssertionError("does not end");
            }
            run(b.statements, x, a);
            if (b.exit instanceof IfStatement) {
                IfStatement is = (IfStatement) b.exit;
                long l = value(is.left, x), r = value(is.right, x);
                // Only LT, LE and GE are named; any other opcode is evaluated as GT.
                boolean taken = switch (is.opcode) {
                    case LT -> l < r;
                    case LE -> l <= r;
                    case GE -> l >= r;
                    default -> l > r;
                };
                b = taken ? is.target : b.next;
            } else {
                // The run ends when b becomes null, that is, after the last block.
                b = b.exit == null || b.fallsThrough() ? b.next : b.exit.target;
            }
        }
        return x;
    }

    private static void run(Statement s, long[] x, long[] a) {
        if (s instanceof StatementList) {
            StatementList list = (StatementList) s;
            // last is the index of the last item and is included.
            for (int i = 0; i <= list.last; i++) {
                run(list.items[i], x, a);
            }
        } else if (s instanceof Move) {
            x[((Move) s).target.getIndex()] = value(((Move) s).source, x);
        } else if (s instanceof IndexedAccess) {
            // Every indexed read goes to a[], whichever array local the statement names.
            x[((IndexedAccess) s).target.getIndex()] = a[(int) value(((IndexedAccess) s).index, x)];
        } else {
            Operation o = (Operation) s;
            // A one-operand operation has a null right. With SUB that means negation.
            long l = value(o.left, x), r = o.right == null ? 0 : value(o.right, x);
            x[o.target.getIndex()] = switch (o.operator) {
                case ADD -> l + r;
                case SUB -> o.right == null ? -l : l - r;
                case MUL -> l * r;
                // Every operator other than these three is computed as a left shift.
                default -> l << r;
            };
        }
    }

    private static long value(Expression e, long[] x) {
        return e.isConstant() ? e.longValue() : x[((Local) e).getIndex()];
    }
}
