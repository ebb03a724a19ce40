package com.fenreren.loop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fenreren.compiler.ir.Block;

/**
 * A loop of a method, as {@link LoopNestOrdering} finds it: its header, the blocks of its body ({@link #startBlocks},
 * run on every iteration, in their order, header first; {@link #endBlocks}, the others), the blocks outside it that
 * go to its header ({@link #entries}) and the loops that hold it ({@link #outerLoops}, null for none).
 */
public class Loop {

    public Block[] startBlocks;

    public Block[] endBlocks;

    public Block[] entries = new Block[0];

    public Loop[] outerLoops;

    // The body, header first, then the first cycle found through it in its order, then the other blocks
    private final List<Block> blocks = new ArrayList<>();

    // The cycle path[from..to] and back to path[from], the header, reached from path[from - 1]
    public Loop(Block[] path, int from, int to) {
        blocks.addAll(Arrays.asList(path).subList(from, to + 1));
        if (from > 0) {
            entries = new Block[] { path[from - 1] };
        }
        sortBlocks();
    }

    public Block header() {
        return blocks.get(0);
    }

    // Takes the cycle path[from..to] when it goes through the same header
    public boolean addCycle(Block[] path, int from, int to) {
        if (path[from] != header()) {
            return false;
        }
        add(Arrays.asList(path).subList(from, to + 1));
        return true;
    }

    // The path reached path[end], a block already explored: from the header, the path rejoins the body; from
    // outside, the block before the header enters the loop
    public void addPath(Block[] path, int end) {
        Block reached = path[end];
        if (reached == header()) {
            if (!blocks.contains(path[end - 1]) && !Arrays.asList(entries).contains(path[end - 1])) {
                entries = Arrays.copyOf(entries, entries.length + 1);
                entries[entries.length - 1] = path[end - 1];
            }
        } else if (blocks.contains(reached)) {
            int h = Arrays.asList(path).subList(0, end).indexOf(header());
            if (h >= 0) {
                add(Arrays.asList(path).subList(h, end));
            }
        }
    }

    // When one loop holds the header of the other, it holds its body too
    public void compareWith(Loop other) {
        if (contains(other)) {
            add(other.blocks);
        } else if (other.contains(this)) {
            other.add(blocks);
        }
    }

    public boolean contains(Loop other) {
        return other != this && blocks.contains(other.header()) && !other.blocks.contains(header());
    }

    public void link(Loop inner) {
        Loop[] outer = inner.outerLoops == null ? new Loop[0] : inner.outerLoops;
        inner.outerLoops = Arrays.copyOf(outer, outer.length + 1);
        inner.outerLoops[outer.length] = this;
    }

    // A block put before header, the header of an inner loop
    public void insertBlock(Block newBlock, Block header) {
        blocks.add(Math.max(1, blocks.indexOf(header)), newBlock);
        sortBlocks();
    }

    private void add(List<Block> path) {
        for (Block b : path) {
            if (!blocks.contains(b)) {
                blocks.add(b);
            }
        }
        sortBlocks();
    }

    private void sortBlocks() {
        List<Block> start = new ArrayList<>(), end = new ArrayList<>();
        for (Block b : blocks) {
            (b == header() || !canSkip(b) ? start : end).add(b);
        }
        startBlocks = start.toArray(new Block[0]);
        endBlocks = end.toArray(new Block[0]);
    }

    // Whether an iteration can go from the header back to it without running b
    private boolean canSkip(Block b) {
        List<Block> seen = new ArrayList<>(List.of(header()));
        for (int i = 0; i < seen.size(); i++) {
            for (Block s : seen.get(i).successors()) {
                if (s == header()) {
                    return true;
                }
                if (s != b && blocks.contains(s) && !seen.contains(s)) {
                    seen.add(s);
                }
            }
        }
        return false;
    }

    public StringBuffer appendTo(StringBuffer dest) {
        return dest.append("loop ").append(header()).append(": every iteration ").append(Arrays.toString(startBlocks))
                .append(", others ").append(Arrays.toString(endBlocks)).append(", entries ").append(Arrays.toString(entries))
                .append(outerLoops == null ? "" : ", inside " + outerLoops.length + " loop(s)");
    }
}
