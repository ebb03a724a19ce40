/*
 * Holds a method's IR as a graph of blocks reached from the entry block, with counters that hand
 * out fresh block and local ids, and a list of optimization records. The refresh method walks that
 * graph breadth-first through each block's successors, renumbers the blocks in the order reached,
 * and gives each block a flat copy of its statements with nested lists spliced in place. The
 * toString method prints the blocks in the same walk order.
 */
package com.fenreren.compiler.ir;

import java.util.ArrayList;
import java.util.List;

import com.fenreren.compiler.Visitor;
import com.fenreren.compiler.optimization.OptimizationRecord;

/**
 * The code of a method: the blocks reached from {@link #entryBlock}, numbered from 0 to {@link #blockCount}, and its
 * locals, numbered from 0 to {@link #localCount}.
 */
public class CodeUnit {

    public Block entryBlock;

    public int blockCount;

    public int localCount;

    public final List<OptimizationRecord> records = new ArrayList<>();

    public int newBlockId() {
        // Returns the current count, then bumps it, so ids run 0, 1, 2 and so on; after refresh,
        // new ids continue from the number of reachable blocks.
        return blockCount++;
    }

    public int newLocalId() {
        return localCount++;
    }

    public void addRecord(OptimizationRecord record) {
        records.add(record);
    }

    // Renumbers the blocks in the order they are reached, and flattens the lists held in their lists
    public void refresh() {
        List<Block> blocks = blocks();
        // Unreached blocks drop out here: if five ids were handed out but only three blocks are
        // reached, the count becomes 3.
        blockCount = blocks.size();
        for (int i = 0; i < blockCount; i++) {
            Block b = blocks.get(i);
            b.index = i;
            StatementList flat = new StatementList();
            flatten(b.statements, flat);
            b.statements = flat;
        }
    }

    private static void flatten(StatementList from, StatementList into) {
        // The bound last is inclusive, and nesting is spliced at any depth.
        for (int i = 0; i <= from.last; i++) {
            if (from.items[i] instanceof StatementList) {
                flatten((StatementList) from.items[i], into);
            } else {
                into.add(from.items[i]);
            }
        }
    }

    private List<Block> blocks() {
        // The list doubles as the work queue, and the entry block comes first. Successors join in
        // the order successors gives them, the fall-through block before the jump target.
        List<Block> found = new ArrayList<>(List.of(entryBlock));
        for (int i = 0; i < found.size(); i++) {
            for (Block s : found.get(i).successors()) {
                if (!found.contains(s)) {
                    found.add(s);
                }
            }
        }
        return found;
    }

    public void accept(Visitor v) {
        v.visit(this);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (Block block : blocks()) {
            b.append(block).append(":\n");
            if (block.statements.last >= 0) {
                b.append("    ").append(block.statements.toString().replace("\n", "\n    ")).append('\n');
            }
            // A Goto with no target is a plain fall-through, so it is shown as the arrow line
            // below rather than as a jump.
            if (block.exit != null && (block.exit.target != null || !(block.exit instanceof Goto))) {
                b.append("    ").append(block.exit).append('\n');
            }
            if (block.fallsThrough()) {
                b.append("    -> ").append(block.next).append('\n');
            }
        }
        return b.toString();
    }
}
