/*
 * Walks a method's IR and marks each basic block with the ClassLoader error classes tied to the
 * kinds of operation it contains. visitMethod visits only the blocks flagged queued. visitBlock
 * stores the block in the shared block field before visiting its sequence and tail, so each mark
 * call lands on that block. After marking, flushPending applies each outstanding FlowEdge through
 * its handler, and ReachabilityAnalyzer then removes dead blocks.
 */
package com.fenreren.soar.ir;

import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.ir.nodes.Length;
import com.fenreren.soar.ir.nodes.Lookup;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.nodes.Value;

public class BlockMarker extends NodeVisitor {
    /**
     * Set by visitBlock and read by every visit method that calls mark, so an operation visited
     * outside visitBlock marks whichever block was set last.
     */
    public BasicBlock block;
    public ClassLoader loader;
    public MethodNode body;

    public BlockMarker(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public void visitBlock(BasicBlock blk) {
        block = blk;
        blk.sequence.accept(this);
        if (blk.tail != null)
            blk.tail.accept(this);
    }

    @Override
    public void visitJump(com.fenreren.soar.ir.nodes.Jump s) {
        block.mark(this, ClassLoader.NULL_POINTER);
        block.mark(this, ClassLoader.INDEX_OUT_OF_BOUNDS);
    }

    @Override
    public void visitTest(com.fenreren.soar.ir.nodes.Test s) {
        block.mark(this, ClassLoader.NULL_POINTER);
    }

    @Override
    public void visitGoto(com.fenreren.soar.ir.nodes.Goto s) {
        block.mark(this, ClassLoader.NULL_POINTER);
        block.mark(this, ClassLoader.INDEX_OUT_OF_BOUNDS);
    }

    @Override
    public void visitCompare(com.fenreren.soar.ir.nodes.Compare s) {
        block.mark(this, ClassLoader.CLASS_CAST_EXCEPTION);
    }

    @Override
    public void visitAllocate(com.fenreren.soar.ir.nodes.Allocate s) {
        block.mark(this, ClassLoader.NULL_POINTER);
    }

    @Override
    public void visitMove(com.fenreren.soar.ir.nodes.Move s) {
        block.mark(this, ClassLoader.OUT_OF_MEMORY);
    }

    @Override
    public void visitReturn(Return s) {
        block.mark(this, ClassLoader.OUT_OF_MEMORY);
        block.mark(this, ClassLoader.CALL_ERROR);

        Method m = s.method;
        RuntimeClass[] types = m.declaredClasses;
        // Marks the declared classes from index declaredCount down to 0. A null declaredClasses
        // array throws NullPointerException on first access; that exception is caught, so only the
        // two fixed errors are marked.
        try {
            int i = m.declaredCount + 1;
            while (--i >= 0)
                block.mark(this, types[i]);
        } catch (NullPointerException ignored) {
            // no declared classes
        }
    }

    @Override
    public void visitMethod(MethodNode s) {
        body = s;
        BasicBlock[] all = s.operands;
        for (int i = 0; i < all.length; i++)
            if (all[i].queued)
                all[i].accept(this);

        // Edges are applied only after every queued block has been marked, and dead-block removal
        // runs last on the result.
        flushPending(s);
        new ReachabilityAnalyzer().removeDeadBlocks(s);
    }

    // Applies every edge not yet done to its target
    public void flushPending(MethodNode s) {
        FlowEdge[] edges = s.edges;
        // edgeCount is the index of the last edge, not a count: with edgeCount = 2, indices 2, 1
        // and 0 are checked.
        int i = s.edgeCount + 1;
        while(--i >= 0) {
            FlowEdge e = edges[i];
            if (!e.done) {
                e.handler.applyEdge(e.index);
                // A second flush on the same method skips edges already marked done, so each edge
                // is applied once.
                e.done = true;
            }
        }
    }

    @Override
    public void visitCheck(com.fenreren.soar.ir.nodes.Check s) {
        block.mark(this, ClassLoader.NULL_POINTER);
        block.mark(this, ClassLoader.CHECK_ERROR);
        block.mark(this, ClassLoader.CHECK_FAILURE);
    }

    @Override
    public void visitArithmetic(com.fenreren.soar.ir.nodes.Arithmetic s) {
        block.mark(this, ClassLoader.OUT_OF_MEMORY);
    }

    @Override
    public void visitLoad(com.fenreren.soar.ir.nodes.Load s) {
        block.mark(this, ClassLoader.NEGATIVE_SIZE);
        block.mark(this, ClassLoader.OUT_OF_MEMORY);
    }

    @Override
    public void visitTable(com.fenreren.soar.ir.nodes.Table s) {
        block.mark(this, ClassLoader.NEGATIVE_SIZE);
        block.mark(this, ClassLoader.OUT_OF_MEMORY);
    }

    @Override
    public void visitBranch(com.fenreren.soar.ir.nodes.Branch s) {
        int kind = s.condition;
        // Only condition kinds 4 and 5 can add ARITHMETIC, and only when the location's type byte
        // is neither 6 nor 7.
        if (kind == 4 || kind == 5) {
            byte cond = s.location.type;
            if (cond != 6 && cond != 7)
                block.mark(this, ClassLoader.ARITHMETIC);
        }
    }

    @Override
    public void visitValue(Value v) {
    }

    @Override
    public void visitCast(com.fenreren.soar.ir.nodes.Cast c) {
        block.mark(this, ClassLoader.THROW_ERROR);
    }

    @Override
    public void visitLength(Length s) {
    }

    @Override
    public void visitStore(com.fenreren.soar.ir.nodes.Store s) {
        block.mark(this, ClassLoader.NULL_POINTER);
    }

    @Override
    public void visitLookup(Lookup s) {
        block.mark(this, ClassLoader.OUT_OF_MEMORY);
    }

    @Override
    public void visitSequence(com.fenreren.soar.ir.nodes.Sequence s) {
        // itemCount is the last index, so items 0 through itemCount inclusive are visited, and -1
        // visits none.
        int i = -1;
        com.fenreren.soar.ir.nodes.Operation[] all = s.items;
        int last = s.itemCount;
        while(++i <= last)
            all[i].accept(this);
    }
}
