/*
 * Finds label targets in a method and hands the chains built for them to later passes. Blocks are
 * visited in order. Frame, Length and Branch nodes record themselves as the current node and visit
 * their operands. Any operand that reaches visitLabelRef asks the PathCollector for a BlockChain,
 * using the current node, block and method, and non-null chains are appended to paths. After the
 * walk, visitMethod resolves each chain that is not yet done. It then passes each LabelNode in
 * every block's sequence, with its position, to a new RegisterReplacer.
 */
package com.fenreren.soar.ir;

import com.fenreren.soar.ir.nodes.Allocate;
import com.fenreren.soar.ir.nodes.Arithmetic;
import com.fenreren.soar.ir.nodes.Branch;
import com.fenreren.soar.ir.nodes.Call;
import com.fenreren.soar.ir.nodes.Cast;
import com.fenreren.soar.ir.nodes.Check;
import com.fenreren.soar.ir.nodes.Compare;
import com.fenreren.soar.ir.nodes.Convert;
import com.fenreren.soar.ir.nodes.LabelNode;
import com.fenreren.soar.ir.nodes.Frame;
import com.fenreren.soar.ir.nodes.Goto;
import com.fenreren.soar.ir.nodes.Invoke;
import com.fenreren.soar.ir.nodes.Jump;
import com.fenreren.soar.ir.nodes.Length;
import com.fenreren.soar.ir.nodes.Load;
import com.fenreren.soar.ir.nodes.Lookup;
import com.fenreren.soar.ir.nodes.Move;
import com.fenreren.soar.ir.nodes.Operation;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.nodes.Sequence;
import com.fenreren.soar.ir.nodes.Store;
import com.fenreren.soar.ir.nodes.Table;
import com.fenreren.soar.ir.nodes.Bounds;
import com.fenreren.soar.ir.nodes.Value;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Location;

/**
 * Visitor that collects a {@link BlockChain} for every label reference found in a method, resolves the
 * chains that are not done yet, and then hands every field node to a {@link RegisterReplacer}.
 */
public class TargetCollector extends NodeVisitor {

    /**
     * Builds one chain per label reference from the node, block and method current at that moment.
     */
    public PathCollector collector = new PathCollector();

    /** The collected paths */
    public BlockChain[] paths;

    /**
     * Index of the last stored chain, -1 when there is none, so the number of chains is pathsInUse
     * + 1.
     */
    public int pathsInUse;

    /**
     * Context for collectPaths: method and block are set as the walk enters them; node is set only
     * by visitFrame, visitLength and visitBranch.
     */
    public MethodNode method;
    public BasicBlock block;
    public Operation node;

    // //////////////////////////////////////////////////////////////////////////
    // Tree traversal infrastructure
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public void visitMethod(MethodNode method) {
        // Fresh storage for every method; it starts with room for 10 chains and grows in
        // visitLabelRef.
        paths = new BlockChain[10];
        pathsInUse = -1;
        this.method = method;
        BasicBlock[] blocks = method.operands;
        for (int i = -1, limit = blocks.length; ++i < limit;) {
            blocks[i].accept(this);
        }
        // Runs i from pathsInUse down to 0, so only the stored chains are checked.
        for (int i = pathsInUse + 1; --i >= 0;) {
            BlockChain path = paths[i];
            if (!path.isDone()) {
                path.resolve(method);
            }
        }
        RegisterReplacer replacer = new RegisterReplacer();
        // Blocks and their items are both walked from last to first. itemCount is the last valid
        // index, and i is the LabelNode's position in the sequence passed to replaceFrom.
        for (int b = blocks.length; --b >= 0;) {
            BasicBlock block = blocks[b];
            Sequence statements = block.sequence;
            Operation[] nodes = statements.items;
            for (int i = statements.itemCount + 1; --i >= 0;) {
                if (nodes[i] instanceof LabelNode) {
                    LabelNode load = (LabelNode)nodes[i];
                    replacer.replaceFrom(method, block, i, load);
                }
            }
        }
    }

    @Override
    public void visitBlock(BasicBlock block) {
        // Recorded before the visit so chains built inside this block receive it.
        this.block = block;
        block.sequence.accept(this);
        if (block.tail != null) {
            block.tail.accept(this);
        }
    }

    @Override
    public void visitSequence(Sequence sequence) {
        Operation[] nodes = sequence.items;
        // Starts at -1 and increments first, so a runs from 0 through itemCount inclusive.
        for (int a = -1, limit = sequence.itemCount; ++a <= limit;) {
            nodes[a].accept(this);
        }
    }

    @Override
    public void visitFrame(Frame frame) {
        this.node = frame;
        // The return value is optional, and the parameters are visited last to first.
        if (frame.returnValue != null) {
            frame.returnValue.accept(this);
        }
        Location[] locals = frame.parameters;
        for (int i = locals.length; --i >= 0;) {
            locals[i].accept(this);
        }
    }

    @Override
    public void visitLength(Length length) {
        // The length node becomes the context for any label found in its location.
        node = length;
        length.location.accept(this);
    }

    // ////////////////////////////////////////////////////////////////////////
    // Visitor targets
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public void visitLabelRef(LabelRef target) {
        BlockChain path = collector.collectPaths(node, target, block, method);
        if (path != null) {
            try {
                // When the array is full, the pre-increment has already raised pathsInUse to the
                // old length before the store fails. For example, with 10 slots and pathsInUse at
                // 9, it becomes 10, a 20-slot array receives the first 10 chains, and the new
                // chain goes to index 10.
                paths[++pathsInUse] = path;
            } catch (ArrayIndexOutOfBoundsException error) {
                // If we hit the limit, increase the path set.
                BlockChain[] tmp = new BlockChain[pathsInUse * 2];
                System.arraycopy(paths, 0, tmp, 0, pathsInUse);
                paths = tmp;
                paths[pathsInUse] = path;
            }
        }
    }

    @Override
    public void visitCompare(Compare compare) {
    }

    @Override
    public void visitValue(Value a) {
    }

    @Override
    public void visitTableSwitch(Bounds node) {
    }

    @Override
    public void visitLookup(Lookup node) {
    }

    @Override
    public void visitCast(Cast node) {
    }

    @Override
    public void visitArithmetic(Arithmetic node) {
    }

    @Override
    public void visitCheck(Check node) {
    }

    @Override
    public void visitAllocate(Allocate node) {
    }

    @Override
    public void visitStore(Store node) {
    }

    @Override
    public void visitLoad(Load node) {
    }

    @Override
    public void visitCall(Call node) {
    }

    @Override
    public void visitBranch(Branch node) {
        // Only the branch's location operand is searched, with the branch as context.
        this.node = node;
        node.location.accept(this);
    }

    @Override
    public void visitMove(Move node) {
    }

    @Override
    public void visitGoto(Goto node) {
    }

    @Override
    public void visitInvoke(Invoke node) {
    }

    @Override
    public void visitReturn(Return node) {
    }

    @Override
    public void visitRange(com.fenreren.soar.ir.nodes.Range node) {
    }

    @Override
    public void visitTable(Table node) {
    }

    @Override
    public void visitJump(Jump node) {
    }

    @Override
    public void visitTest(com.fenreren.soar.ir.nodes.Test node) {
    }

    /**
     * Location operands add no chain; chains come only from visitLabelRef.
     */
    @Override
    public void visitLocation(Location location) {
    }

    @Override
    public void visitField(LabelNode field) {
    }

    @Override
    public void visitConvert(Convert node) {
    }

    @Override
    public void visitConstant(com.fenreren.soar.ir.nodes.Constant node) {
    }
}
