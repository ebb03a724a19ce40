/*
 * Follows control flow forward from one operation to collect the LabelNode references to a target
 * LabelRef that the point can reach. collectPaths walks the rest of the starting block, then its
 * successors in breadth-first order, passing each operation to this visitor. A write to the
 * target, or a LabelNode whose reference already has a chain, throws AbortSignal and stops the
 * walk in that block. Plain matching references gather in primary, and chains met on the way merge
 * into one.
 */
package com.fenreren.soar.ir;

import com.fenreren.soar.ir.nodes.Allocate;
import com.fenreren.soar.ir.nodes.Arithmetic;
import com.fenreren.soar.ir.nodes.Branch;
import com.fenreren.soar.ir.nodes.Call;
import com.fenreren.soar.ir.nodes.Cast;
import com.fenreren.soar.ir.nodes.Check;
import com.fenreren.soar.ir.nodes.Compare;
import com.fenreren.soar.ir.nodes.Constant;
import com.fenreren.soar.ir.nodes.Convert;
import com.fenreren.soar.ir.nodes.LabelNode;
import com.fenreren.soar.ir.nodes.Goto;
import com.fenreren.soar.ir.nodes.Invoke;
import com.fenreren.soar.ir.nodes.Jump;
import com.fenreren.soar.ir.nodes.Length;
import com.fenreren.soar.ir.nodes.Lookup;
import com.fenreren.soar.ir.nodes.Move;
import com.fenreren.soar.ir.nodes.Operation;
import com.fenreren.soar.ir.nodes.Range;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.nodes.Bounds;
import com.fenreren.soar.ir.nodes.Store;
import com.fenreren.soar.ir.nodes.Table;
import com.fenreren.soar.ir.nodes.Test;
import com.fenreren.soar.ir.nodes.Value;
import com.fenreren.soar.ir.operands.ClassConst;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.NamedValue;
import com.fenreren.soar.ir.operands.Operand;

public class PathCollector extends NodeVisitor {
    public BlockChain pending;
    public BlockChain primary;
    public Operation current;
    public LabelRef target;
    public boolean defining;

    /**
     * Returns primary when no walk reached an existing chain; otherwise adds primary's references
     * to the merged chain and returns null.
     */
    public BlockChain collectPaths(Operation s, LabelRef target, BasicBlock blk, MethodNode body) {
        this.target = target;

        Operation[] all = blk.sequence.items;
        int pos = -1;
        // s must be in blk's sequence; pos ends at its index, and because i is pre-incremented the
        // walk of blk starts at pos + 1.
        do { ++pos; } while (all[pos] != s);

        pending = null;
        primary = new BlockChain(target);
        BlockChain chain = null;
        defining = false;

        int size = body.operands.length;
        boolean[] visited = new boolean[size];
        BasicBlock[] todo = new BasicBlock[size];
        int last = -1;
        int done = -1;

        BasicBlock next = blk;
        int i = pos;
        for (;;) {
            all = next.sequence.items;
            int count = next.sequence.itemCount;
            try {
                while (++i <= count) {
                    current = all[i];
                    current.accept(this);
                }
                if (next.tail != null) {
                    current = next.tail;
                    current.accept(this);
                }
                BasicBlock[] paths = next.getSuccessors();
                int j = paths.length;
                while(--j >= 0) {
                    BasicBlock succ = paths[j];
                    if (!visited[succ.number]) {
                        // blk is not marked visited at the start, so reaching it again means the
                        // flow loops back. Then only items 0 through pos, s included, are walked,
                        // because the rest of blk was already covered, and blk is never queued.
                        if (succ == blk) {
                            Operation[] first = blk.sequence.items;
                            int k = -1;
                            try {
                                while(++k <= pos) {
                                    current = first[k];
                                    current.accept(this);
                                }
                            } catch (AbortSignal e) {
                                if (pending != null) {
                                    if (chain == null)
                                        chain = pending;
                                    else if (chain != pending)
                                        chain.addAll(pending);
                                    pending = null;
                                }
                            }
                        }
                        else
                            todo[++last] = succ;
                        visited[succ.number] = true;
                    }
                }
            } catch (AbortSignal e) {
                // The first pending chain becomes chain, and later different ones are added to it;
                // one identical to chain is skipped so it is not added to itself. Aborts giving A,
                // B, A leave chain = A holding B.
                if (pending != null) {
                    if (chain == null)
                        chain = pending;
                    else if (chain != pending)
                        chain.addAll(pending);
                    pending = null;
                }
                // the value may reach the handlers of the block before the access that stopped the walk
                for (BasicBlock handler : next.handlers) {
                    if (!visited[handler.number]) {
                        todo[++last] = handler;
                        visited[handler.number] = true;
                    }
                }
            }
            // The walk ends when the queue is empty; every block after the first starts at item 0.
            if (++done > last) break;
            next = todo[done];
            i = -1;
        }

        if (chain != null) {
            chain.addAll(primary);
            return null;
        }
        return primary;
    }

    @Override
    public void visitLength(Length s) {
        s.array.accept(this);
        // defining is true only while the written location is visited, so reading the target
        // through the array operand never aborts.
        defining = true;
        s.location.accept(this);
        // When the location is the target, visitLabelRef throws and this line is skipped, which is
        // why visitLabelRef clears defining itself.
        defining = false;
    }

    @Override
    public void visitReturn(Return s) {
        if (s.location != null)
            s.location.accept(this);
        Operand[] args = s.operands;
        int i = -1;
        int last = args.length;
        while(++i < last)
            args[i].accept(this);
    }

    @Override
    public void visitConstant(Constant s) {
    }

    @Override
    public void visitNamedValue(NamedValue s) {
    }

    @Override
    public void visitLocation(Location s) {
    }

    @Override
    public void visitConstant(com.fenreren.soar.ir.operands.Constant s) {
    }

    @Override
    public void visitInvoke(Invoke s) {
        s.receiver.accept(this);
    }

    @Override
    public void visitJump(Jump s) {
        s.from.accept(this);
        s.operand.accept(this);
    }

    @Override
    public void visitTest(Test s) {
        s.operand.accept(this);
    }

    @Override
    public void visitAllocate(Allocate s) {
        s.operand.accept(this);
    }

    @Override
    public void visitMove(Move s) {
    }

    @Override
    public void visitCompare(Compare s) {
        s.left.accept(this);
    }

    @Override
    public void visitBranch(Branch s) {
        // Cleared first so that left and right are always read as uses, then set only around the
        // location the branch writes.
        defining = false;
        s.left.accept(this);
        if (s.right != null)
            s.right.accept(this);
        defining = true;
        s.location.accept(this);
        defining = false;
    }

    @Override
    public void visitClassConst(ClassConst s) {
    }

    @Override
    public void visitCall(Call s) {
        s.operand.accept(this);
    }

    @Override
    public void visitCheck(Check s) {
        s.operand.accept(this);
    }

    @Override
    public void visitLabelRef(LabelRef s) {
        if (s.sameAs(target) && defining) {
            // A use of the target while defining is set aborts the traversal
            defining = false;
            throw AbortSignal.INSTANCE;
        }
    }

    @Override
    public void visitArithmetic(Arithmetic s) {
    }

    @Override
    public void visitValue(Value s) {
    }

    @Override
    public void visitLoad(com.fenreren.soar.ir.nodes.Load s) {
        s.operand.accept(this);
    }

    @Override
    public void visitRange(Range s) {
        s.low.accept(this);
        s.high.accept(this);
    }

    @Override
    public void visitTable(Table s) {
        Operand[] all = s.targets;
        int i = all.length;
        while (--i >= 0)
            all[i].accept(this);
    }

    @Override
    public void visitTableSwitch(Bounds s) {
        s.operand.accept(this);
    }

    @Override
    public void visitField(LabelNode s) {
        LabelRef ref = s.label;
        // A matching reference with no chain is recorded in primary and the walk continues; one
        // that already has a chain becomes pending and stops the walk in this block.
        if (ref.sameAs(target)) {
            if (ref.chain != null) {
                pending = ref.chain;
                throw AbortSignal.INSTANCE;
            }
            primary.add(ref);
        }
    }

    @Override
    public void visitConvert(Convert s) {
    }

    @Override
    public void visitCast(Cast s) {
        s.operand.accept(this);
    }

    @Override
    public void visitGoto(Goto s) {
        s.from.accept(this);
        s.operand.accept(this);
        s.otherOperand.accept(this);
    }

    @Override
    public void visitStore(Store s) {
        s.value.accept(this);
        s.object.accept(this);
    }

    @Override
    public void visitLookup(Lookup s) {
        s.operand.accept(this);
    }
}
