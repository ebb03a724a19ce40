package com.fenreren.loop;

import static com.fenreren.compiler.ir.IrConstants.*;
import static com.fenreren.loop.Ir.c;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.fenreren.compiler.ir.IfStatement;
import com.fenreren.compiler.ir.ReturnVoid;

class LoopAnalysesTest {

    // v0 i, v1 n, v2 c, v3 x, v4 u, v5 w, v6 d, v7 i + 1, v8 y; B2 runs only when c > 0
    @Test
    void analysesOfALoopWithAConditionalBlock() {
        // i = 0 in B0. B1 to B3 form the loop, and B4 returns.
        Ir ir = new Ir(9, 5).move(0, 0, c(0));
        // w = u * 3 reads u before u = n + 1 writes it, and y is written twice.
        ir.op(1, MUL, 5, ir.v[4], c(3)).op(1, ADD, 4, ir.v[1], c(1)).op(1, DIV, 6, ir.v[1], c(2))
                .move(1, 8, c(0)).move(1, 8, ir.v[0]);
        // B1 jumps to B3 when c <= 0, so only c > 0 falls into B2.
        ir.b[1].setExit(new IfStatement(null, LE, ir.v[2], c(0), ir.b[3]));
        ir.move(2, 3, ir.v[0]);
        ir.op(3, ADD, 7, ir.v[0], c(1)).move(3, 0, ir.v[7]).b[3].setExit(new IfStatement(null, LT, ir.v[0], ir.v[1], ir.b[1]));
        ir.b[4].setExit(new ReturnVoid());
        LoopNestOrdering loops = new LoopNestOrdering(ir.cu);
        loops.solve();
        assertEquals("loop B1: every iteration [B1, B3], others [B2], entries [B0]\n", loops.toString());

        LoopVariableAnalyzer analyzer = new LoopVariableAnalyzer();
        analyzer.analyze(ir.cu, loops.states[0]);
        assertTrue(analyzer.isReadOnly(ir.v[1]) && analyzer.isReadOnly(ir.v[2]));
        assertTrue(analyzer.isWroteOnce(ir.v[0]) && analyzer.isWroteOnce(ir.v[4]));
        // x is written only in the conditional B2, and y twice in B1. Neither counts as read-only
        // or written once.
        for (int tooComplex : new int[] { 3, 8 }) {
            assertFalse(analyzer.isReadOnly(ir.v[tooComplex]) || analyzer.isWroteOnce(ir.v[tooComplex]));
        }

        LoopInvariantFinder finder = new LoopInvariantFinder();
        finder.analyze(ir.cu, loops.states[0], analyzer);
        // A constant always counts as invariant.
        assertTrue(finder.isInvariant(ir.v[4]) && finder.isInvariant(ir.v[5]) && finder.isInvariant(c(9)));
        // d = n / 2 reads only n, yet is not taken as invariant. i changes every iteration.
        assertFalse(finder.isInvariant(ir.v[6]) || finder.isInvariant(ir.v[0]));
    }
}
