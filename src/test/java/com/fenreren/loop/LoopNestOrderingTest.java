package com.fenreren.loop;

import static com.fenreren.compiler.ir.IrConstants.*;
import static com.fenreren.loop.Ir.c;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Goto;
import com.fenreren.compiler.ir.IfStatement;
import com.fenreren.compiler.ir.ReturnVoid;

import examples.LoopOptimizerExample;

class LoopNestOrderingTest {

    private static final long[] A = new long[64];

    static {
        for (int k = 0; k < A.length; k++) {
            // k * k makes each element distinct, so a wrong index changes the sum.
            A[k] = k * k;
        }
    }

    @Test
    void countedLoopGetsAnIncreasedVariableAndANewTest() {
        CodeUnit cu = LoopOptimizerExample.countedLoop();
        // The sum is taken with i = 0 and n = 10 before the rewrite, to compare with the result
        // after it.
        long sum = Ir.run(cu, A, 0, 10)[3];
        new LoopNestOrdering(cu).solve();
        // i < n is replaced by v9 < v11, where v9 = 4i + 8 is the index and v11 = 4n + 8 its
        // bound. v9 and v12 = 4i step by 4 each pass. With the test at the bottom, B0 skips the
        // loop when n <= 0.
        assertEquals("""
                B0:
                    v0 = 0
                    v3 = 0
                    v8 = v0 << 2
                    v9 = v8 + 8
                    v10 = v1 << 2
                    v11 = v10 + 8
                    v12 = v0 << 2
                    if v1 <= 0 goto B2
                    -> B1
                B1:
                    v4 = v12
                    v5 = v9
                    v6 = v2[v5]
                    v3 = v3 + v6
                    v7 = v0 + 1
                    v0 = v7
                    v12 = v12 + 4
                    v9 = v9 + 4
                    if v9 < v11 goto B1
                    -> B2
                B2:
                    return
                """, cu.toString());
        // One record per rewritten loop.
        assertEquals(1, cu.records.size());
        assertEquals(sum, Ir.run(cu, A, 0, 10)[3]);
    }

    // v0 i, v1 n, v2 j, v3 i + 1, v4 j + 1
    @Test
    void nestedLoopsAreListedOuterFirst() {
        // B1 resets j, B2 is the inner loop on j, and B3 increments i and jumps back to B1.
        Ir ir = new Ir(5, 5).move(0, 0, c(0)).move(1, 2, c(0));
        ir.op(2, ADD, 4, ir.v[2], c(1)).move(2, 2, ir.v[4]).b[2].setExit(new IfStatement(null, LT, ir.v[2], ir.v[1], ir.b[2]));
        ir.op(3, ADD, 3, ir.v[0], c(1)).move(3, 0, ir.v[3]).b[3].setExit(new IfStatement(null, LT, ir.v[0], ir.v[1], ir.b[1]));
        ir.b[4].setExit(new ReturnVoid());
        LoopNestOrdering loops = new LoopNestOrdering(ir.cu);
        loops.solve();
        assertEquals("loop B1: every iteration [B1, B2, B3], others [], entries [B0]\n"
                + "loop B2: every iteration [B2], others [], entries [B1], inside 1 loop(s)\n", loops.toString());
        // The inner loop's outer loop is the same state object as the first loop.
        assertSame(loops.states[0], loops.states[1].outerLoops[0]);
        assertTrue(ir.cu.records.isEmpty());
    }

    // v0 i, v1 n, v2 p, v3 sum, v4 4*i, v5 i + 1; B1 falls into the loop B2, B4 jumps to it
    @Test
    void loopWithTwoEntriesGetsAPreHeader() {
        Ir ir = new Ir(6, 5);
        // When p > 0, B0 falls into B1, which falls into the loop at i = 0. Otherwise B4 sets i =
        // 2 and jumps to it.
        ir.b[0].setExit(new IfStatement(null, LE, ir.v[2], c(0), ir.b[4]));
        ir.move(1, 0, c(0)).move(4, 0, c(2));
        ir.op(2, MUL, 4, ir.v[0], c(4)).op(2, ADD, 3, ir.v[3], ir.v[4]).op(2, ADD, 5, ir.v[0], c(1)).move(2, 0, ir.v[5]);
        ir.b[2].setExit(new IfStatement(null, LT, ir.v[0], ir.v[1], ir.b[2]));
        ir.b[3].setExit(new ReturnVoid());
        ir.b[4].setExit(new Goto(null));
        ir.b[4].exit.setTarget(ir.b[2]);
        // p = 1 takes the path from 0, and p = 0 the path from 2. Both sums must survive the
        // rewrite.
        long fromZero = Ir.run(ir.cu, A, 0, 5, 1)[3], fromTwo = Ir.run(ir.cu, A, 0, 5, 0)[3];
        new LoopNestOrdering(ir.cu).solve();
        Block pre = ir.b[1].next;
        assertNotSame(ir.b[2], pre);
        assertSame(pre, ir.b[4].exit.target);
        assertSame(ir.b[2], pre.exit.target);
        // One block more than the five built: the pre-header after B1, which B4 now also jumps to.
        assertEquals(6, ir.cu.blockCount);
        assertEquals(fromZero, Ir.run(ir.cu, A, 0, 5, 1)[3]);
        assertEquals(fromTwo, Ir.run(ir.cu, A, 0, 5, 0)[3]);
    }

    // as above, but the entry found first, B2, falls into the loop B3 and B1 jumps to it
    @Test
    void loopFirstEnteredByFallingThroughGetsAPreHeader() {
        Ir ir = new Ir(6, 5);
        // B0 jumps to B2 when p <= 0. B2 sets i = 0 and falls into B3. B1 sets i = 2 and jumps
        // there.
        ir.b[0].setExit(new IfStatement(null, LE, ir.v[2], c(0), ir.b[2]));
        ir.move(1, 0, c(2)).move(2, 0, c(0)).b[1].setExit(new Goto(null));
        ir.b[1].exit.setTarget(ir.b[3]);
        ir.op(3, MUL, 4, ir.v[0], c(4)).op(3, ADD, 3, ir.v[3], ir.v[4]).op(3, ADD, 5, ir.v[0], c(1)).move(3, 0, ir.v[5]);
        ir.b[3].setExit(new IfStatement(null, LT, ir.v[0], ir.v[1], ir.b[3]));
        ir.b[4].setExit(new ReturnVoid());
        // p = 0 enters through B2 from 0, and p = 1 through B1 from 2.
        long fromZero = Ir.run(ir.cu, A, 0, 5, 0)[3], fromTwo = Ir.run(ir.cu, A, 0, 5, 1)[3];
        new LoopNestOrdering(ir.cu).solve();
        Block pre = ir.b[2].next;
        assertSame(pre, ir.b[1].exit.target);
        assertSame(ir.b[3], pre.exit.target);
        assertEquals(fromZero, Ir.run(ir.cu, A, 0, 5, 0)[3]);
        assertEquals(fromTwo, Ir.run(ir.cu, A, 0, 5, 1)[3]);
    }

    // v0 i, v1 n, v3 sum, v4 4*i, v5 and v6 i + 1
    @Test
    void loopWhoseVariableIsWrittenTwiceIsLeftAsItIs() {
        Ir ir = new Ir(7, 3).move(0, 0, c(0));
        // i is increased twice per pass, so nothing may be rewritten: the text must stay as it
        // was.
        ir.op(1, MUL, 4, ir.v[0], c(4)).op(1, ADD, 3, ir.v[3], ir.v[4]).op(1, ADD, 5, ir.v[0], c(1)).move(1, 0, ir.v[5])
                .op(1, ADD, 6, ir.v[0], c(1)).move(1, 0, ir.v[6]);
        ir.b[1].setExit(new IfStatement(null, LT, ir.v[0], ir.v[1], ir.b[1]));
        ir.b[2].setExit(new ReturnVoid());
        String before = ir.cu.toString();
        new LoopNestOrdering(ir.cu).solve();
        assertEquals(before, ir.cu.toString());
        assertTrue(ir.cu.records.isEmpty());
    }

    // v0 i, v1 n, v2 -4*i, v3 sum, v4 -4*i+100, v5 i + 1
    @Test
    void negativeScaleMirrorsTheTest() {
        Ir ir = new Ir(6, 3).move(0, 0, c(0));
        // The -4 scale makes -4i + 100 fall as i rises, so the rewritten test must turn LT into
        // GT.
        ir.op(1, MUL, 2, ir.v[0], c(-4)).op(1, ADD, 4, ir.v[2], c(100)).op(1, ADD, 3, ir.v[3], ir.v[4])
                .op(1, ADD, 5, ir.v[0], c(1)).move(1, 0, ir.v[5]);
        ir.b[1].setExit(new IfStatement(null, LT, ir.v[0], ir.v[1], ir.b[1]));
        ir.b[2].setExit(new ReturnVoid());
        long sum = Ir.run(ir.cu, A, 0, 7)[3];
        new LoopNestOrdering(ir.cu).solve();
        assertEquals(GT, ((IfStatement) ir.b[1].exit).opcode);
        assertEquals(sum, Ir.run(ir.cu, A, 0, 7)[3]);
    }

    // v0 i, v1 n, v2 k, v3 sum, v4 t, v5 i + 1, v6 j: j reads i from before its update, through t or through the copy k
    @Test
    void variablesDerivedFromTheValueBeforeTheUpdateKeepIt() {
        // j must use i from before i = i + 1: through t = 4i and j = t + 8, or through the copy k
        // = i and j = 4k.
        for (boolean copy : new boolean[] { false, true }) {
            Ir ir = new Ir(7, 3).move(0, 0, c(0));
            if (copy) {
                ir.move(1, 2, ir.v[0]);
            } else {
                ir.op(1, MUL, 4, ir.v[0], c(4));
            }
            ir.op(1, ADD, 5, ir.v[0], c(1)).move(1, 0, ir.v[5]);
            if (copy) {
                ir.op(1, MUL, 6, ir.v[2], c(4));
            } else {
                ir.op(1, ADD, 6, ir.v[4], c(8));
            }
            ir.op(1, ADD, 3, ir.v[3], ir.v[6]).b[1].setExit(new IfStatement(null, LT, ir.v[0], ir.v[1], ir.b[1]));
            ir.b[2].setExit(new ReturnVoid());
            long sum = Ir.run(ir.cu, A, 0, 6)[3];
            new LoopNestOrdering(ir.cu).solve();
            // Exactly one rewrite, and the sum must match. Rebasing j on the updated i would shift
            // every term by 4.
            assertEquals(1, ir.cu.records.size());
            assertEquals(sum, Ir.run(ir.cu, A, 0, 6)[3], ir.cu.toString());
        }
    }
}
