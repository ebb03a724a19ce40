/*
 * Finds the loops of a code unit's control-flow graph with a depth-first walk from the entry
 * block, then orders and nests them and runs variable analysis, invariant finding, induction
 * collection and rewriting on each loop. explore fills the shared states list and reuses one path
 * array across the whole walk. solve then compares, reorders and links the loops before
 * transforming them, and refreshes the code once if any rewrite changed it.
 */
package com.fenreren.loop;

import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.CodeUnit;
import ist.generic.error.FatalError;

public class LoopNestOrdering {

    public Loop[] states; // The loop states : more exactly :  the loops structures

    /**
     * Index of the last filled slot in states; -1 means no loop yet, so the loop count is 1 +
     * lastIndex.
     */
    public int lastIndex;

    public CodeUnit code;

    public LoopNestOrdering (CodeUnit cu) {
        code = cu;
        states = new Loop[5];
        lastIndex = -1;
    }

    /**
     * Per-block walk colors; a new int array starts every block at UNVISITED (0).
     */
    private static int UNVISITED = 0;
    private static int VISITING = 1;
    private static int VISITED = 2;

    public void solve() {

        // Current walk path; it holds each block at most once plus one repeated block that closes
        // a cycle, hence 1 + blockCount slots.
        Block[] visited = new Block[1 + code.blockCount];

        visited[0] = code.entryBlock;

        explore(visited, 0, new int[code.blockCount]);

        Loop[] nl = states;

        int i, count = 1 + lastIndex;

        for (i = -1 ; (++i) <= lastIndex ;) {

            Loop one = nl[i] ;
            int j = i;

            for (; (++j) <= lastIndex ;) {
                Loop other = nl[j];
                other.compareWith(one);
            }
        }

        // Adjacent swap passes: a loop that contains the one just before it moves ahead, so
        // containing loops drift toward the front before linking and rewriting.
        for (i = count ; (--i) > 0 ;) {

            for (int j = -1 ; (++j) < i ;) {
                if (nl[1+j].contains(nl[j])) {

                    Loop tmp = nl[j];
                    nl[j] = nl[1+j];
                    nl[1+j] = tmp;

                }
            }
        }

        for (i = -1 ; (++i) <= lastIndex ;) {

            Loop one = nl[i];

            int j = i;

            for (; (++j) <= lastIndex ;) {

                Loop other = nl[j];
                if (one.contains(other)) {
                    one.link(other);
                }
            }
        }

        LoopVariableAnalyzer analyzer = new LoopVariableAnalyzer();
        LoopInvariantFinder finder = new LoopInvariantFinder();
        InductionCollector factory = new InductionCollector();
        LoopVariableRewriter rewriter = new LoopVariableRewriter();

        boolean dirty = false;

        for (i = - 1; (++i) < count ;) {
            Loop ls = nl[i];
            analyzer.analyze(code, ls);
            finder.analyze(code, ls, analyzer);
            InductionSet[] sets = factory.collect(code, ls, finder, analyzer);
            // Each stage reads the results of the earlier ones; dirty records whether any rewrite
            // changed the code, so refresh runs at most once.
            dirty |= rewriter.transform(code, ls, finder, sets);
        }

        if (dirty) {
            code.refresh();
        }
    }

    public void explore(Block[] visited, int vi, int[] colors) {
        Block node = visited[vi];
        int color = colors[node.index];
        int i;

        // A finished block reached again: every recorded loop is offered the current path.
        if (color == VISITED) {

            for (i = 1+lastIndex; (--i) >= 0;) {
                states[i].addPath(visited, vi);
            }
        } else if (color == VISITING) {
            // A block still on the path closes a cycle; scan back for its earlier position.
            int bgs = vi;
            do { --bgs; } while (visited[bgs] != node);

            for (i = 1+lastIndex; (--i) >= 0;) {
                // If an existing loop absorbs the cycle, no new loop is made.
                if (states[i].addCycle(visited, bgs, vi)) {
                    return;
                }
            }

            // For example, path A,B,C,A with vi 3 gives bgs 0 and a loop over positions 0 through
            // 2.
            Loop loopState = new Loop(visited, bgs, vi-1);

            try {
                states[++ lastIndex] = loopState;
            } catch (ArrayIndexOutOfBoundsException x) {

                // lastIndex was already raised when the store failed, e.g. to 5 for a five-slot
                // array, so the new array has 10 slots and the loop goes into slot 5.
                Loop[] nl = new Loop[2*lastIndex];

                System.arraycopy(states, 0, nl, 0, lastIndex);
                states = nl;
                states[lastIndex] = loopState;
            }
        } else if (color == UNVISITED) {
            Block[] reachable = node.successors();

            colors[node.index] = VISITING;

            // Successors are tried last to first, each overwriting the next path slot left by the
            // previous sibling.
            for (i = reachable.length; (--i) >= 0;) {
                visited[vi+1] = reachable[i];
                explore(visited, vi+1, colors);
            }

            colors[node.index] = VISITED;
        } else {
            // Any color outside the three walk states is fatal.
            throw new FatalError();
        }
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        for (int i = -1; (++i) <= lastIndex;) {
            states[i].appendTo(result).append('\n');
        }
        return result.toString();
    }

}
