/*
 * Tallies, for every call (Return) and Table node, how much of each slot its operands occupy, and
 * carries those tallies forward through the locations that the operands name. A method's blocks
 * are visited last to first, and so are the items in each sequence. visitReturn and visitTable set
 * the shared frame and inArguments state. The operand visits then read that state: visitLocation
 * snapshots the frame into counts, and recordAccess adds to it. Length and Branch nodes copy a
 * location's stored frame onto their other operands, so a call or table visited later that names
 * one of those operands continues from that frame one level deeper.
 */
package com.fenreren.soar.ir;

import com.base.util.ObjectMap;
import com.fenreren.soar.Environment;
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
import com.fenreren.soar.ir.nodes.Range;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.nodes.Sequence;
import com.fenreren.soar.ir.nodes.Store;
import com.fenreren.soar.ir.nodes.Switch;
import com.fenreren.soar.ir.nodes.Table;
import com.fenreren.soar.ir.nodes.Bounds;
import com.fenreren.soar.ir.nodes.Test;
import com.fenreren.soar.ir.nodes.Value;
import com.fenreren.soar.ir.operands.ClassConst;
import com.fenreren.soar.ir.operands.Constant;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.NamedValue;
import com.fenreren.soar.ir.operands.Operand;

/**
 * A visitor that counts the operand accesses made by call and table nodes.
 * <p>
 * Each such node gets a fresh {@link ExitFrame} that starts from the counts of the frame already attached to
 * the node, if any, one level deeper. Locations written while the operands are visited remember a copy of the
 * frame, so that later nodes using those locations can continue from it.
 */
public class BlockProfiler extends NodeVisitor {

    /**
     * Supplies the slot layout: slotCount gives the length of every fresh counts array, and
     * slotSize and slotIndex map an operand type to the amount added and the slot it is added to.
     */
    public Environment environment;

    /** Maps locations to their access frames */
    protected ObjectMap counts;

    /** The current access frame */
    protected ExitFrame frame;

    /** Set while the operands of a call or table node are visited */
    protected boolean inArguments = false;

    /** The current method */
    protected MethodNode current;

    // //////////////////////////////////////////////////////////////////////////
    // Infrastructure
    // //////////////////////////////////////////////////////////////////////////

    public BlockProfiler(Environment environment) {
        this.environment = environment;
        // Created only here, so entries stay in the map across every method this instance visits.
        counts = new ObjectMap();
    }

    /**
     * Builds the frame for a call or table node. If enterCall or enterTable attached a stored
     * frame as node.frame, the new frame starts from a copy of that frame's counts and its depth
     * plus one; otherwise it starts from zeros at depth 1. In both cases uses starts at 0. For
     * example, a stored frame of depth 2 yields a new frame of depth 3.
     */
    public ExitFrame newFrame(Switch node) {
        int depth = 1;
        int[] currentCounts;
        ExitFrame parent = node.frame;
        if (parent != null) {
            // Cloned so that counting into the new frame leaves the stored parent's tallies
            // unchanged.
            currentCounts = parent.counts.clone();
            depth = parent.depth + 1;
        } else {
            currentCounts = new int[environment.slotCount()];
        }
        return new ExitFrame(node, currentCounts, depth, 0);
    }

    @Override
    public void visitMethod(MethodNode node) {
        // Methods without variables are skipped entirely, and current keeps its previous value.
        if (node.variableCount == 0) {
            return;
        }
        current = node;
        BasicBlock[] blocks = node.operands;
        // Blocks are visited from the last to the first, which is the order the snapshot
        // propagation relies on.
        for (int b = blocks.length - 1; b >= 0; b--) {
            blocks[b].accept(this);
        }
    }

    @Override
    public void visitBlock(BasicBlock block) {
        // The tail, when present, is visited after the sequence.
        block.sequence.accept(this);
        if (block.tail != null) {
            block.tail.accept(this);
        }
    }

    @Override
    public void visitSequence(Sequence sequence) {
        Operation[] nodes = sequence.items;
        // itemCount is the index of the last item, not the number of items, so this loop visits
        // itemCount + 1 items from the end back to index 0.
        for (int i = sequence.itemCount; i >= 0; i--) {
            nodes[i].accept(this);
        }
    }

    @Override
    public void visitReturn(Return node) {
        // Must be set before enterCall and the operand visits, because visitLocation and
        // recordAccess only act while it is true; it is cleared again once the operands are done.
        inArguments = true;
        if (enterCall(node)) {
            // The receiver location is counted only for instance methods, and before the
            // arguments.
            if (!node.method.isStatic()) {
                node.location.accept(this);
            }
            for (int i = 0, l = node.operands.length; i < l;) {
                node.operands[i++].accept(this);
            }
        }
        inArguments = false;
    }

    /**
     * Attaches any frame stored for the node's chosen location as the node's parent, then makes a
     * fresh current frame from it through newFrame. It always returns true, so visitReturn always
     * visits the operands.
     */
    public boolean enterCall(Return node) {
        Location location;
        // Kind 3 takes location; every other kind takes altLocation.
        if (node.kind == 3) {
            location = node.location;
        } else {
            location = node.altLocation;
        }
        if (location != null) {
            ExitFrame other = (ExitFrame) counts.get(location);
            if (other != null) {
                node.frame = other;
            }
        }
        frame = newFrame(node);
        return true;
    }

    /**
     * Same as enterCall, but the lookup key is always the table's own location.
     */
    public boolean enterTable(Table node) {
        Location location = node.location;
        if (location != null) {
            ExitFrame other = (ExitFrame) counts.get(location);
            if (other != null) {
                node.frame = other;
            }
        }
        frame = newFrame(node);
        return true;
    }

    @Override
    public void visitTable(Table node) {
        inArguments = true;
        if (enterTable(node)) {
            for (int i = 0, limit = node.targets.length; i < limit;) {
                node.targets[i++].accept(this);
            }
        }
        inArguments = false;
    }

    @Override
    public void visitLocation(Location node) {
        if (inArguments) {
            // The snapshot is taken before recordAccess runs, so it excludes this location's own
            // access. A later put for the same location replaces the earlier snapshot.
            counts.put(node, new ExitFrame(frame.node, frame.counts.clone(), frame.depth, frame.uses));
        }
        recordAccess(node);
    }

    @Override
    public void visitLabelRef(LabelRef node) {
        recordAccess(node);
    }

    @Override
    public void visitConstant(Constant node) {
        recordAccess(node);
    }

    @Override
    public void visitNamedValue(NamedValue node) {
        recordAccess(node);
    }

    @Override
    public void visitClassConst(ClassConst node) {
        recordAccess(node);
    }

    public void recordAccess(Operand node) {
        if (inArguments) {
            // For example, if slotSize gives 2 and slotIndex gives 1 for this type, then counts[1]
            // grows by 2 and uses grows by 1.
            int size = environment.slotSize(node.type);
            int index = environment.slotIndex(node.type);
            frame.counts[index] += size;
            frame.uses += 1;
        }
    }

    @Override
    public void visitLength(Length node) {
        // The local frame hides the field. The array operand receives the very same ExitFrame
        // object stored for the location, not a copy, and label operands are never given one.
        ExitFrame frame = (ExitFrame) counts.get(node.location);
        if ((frame != null) && !node.array.isLabel()) {
            counts.put(node.array, frame);
        }
    }

    @Override
    public void visitBranch(Branch node) {
        // Gives both sides the location's stored frame, skipping labels and a missing right
        // operand; the two sides share that one object.
        ExitFrame frame = (ExitFrame) counts.get(node.location);
        if (frame != null) {
            if (!node.left.isLabel()) {
                counts.put(node.left, frame);
            }
            if ((node.right != null) && (!node.right.isLabel())) {
                counts.put(node.right, frame);
            }
        }
    }

    @Override
    public void visitCompare(Compare compare) {
        // Only the left operand is visited here.
        compare.left.accept(this);
    }

    @Override
    public void visitInvoke(Invoke invoke) {
        // Only the receiver is visited here; its accesses count only while a call or table sets
        // inArguments.
        invoke.receiver.accept(this);
    }

    // //////////////////////////////////////////////////////////////////////////
    // Empty visits
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public void visitJump(Jump node) {
    }

    @Override
    public void visitTest(Test node) {
    }

    @Override
    public void visitGoto(Goto node) {
    }

    @Override
    public void visitAllocate(Allocate node) {
    }

    @Override
    public void visitMove(Move node) {
    }

    @Override
    public void visitCheck(Check node) {
    }

    @Override
    public void visitArithmetic(Arithmetic node) {
    }

    @Override
    public void visitLoad(Load node) {
    }

    @Override
    public void visitStore(Store node) {
    }

    @Override
    public void visitConvert(Convert node) {
    }

    @Override
    public void visitCast(Cast node) {
    }

    @Override
    public void visitField(LabelNode node) {
    }

    /**
     * This is the Constant node type, not the Constant operand handled by visitConstant above, and
     * it is ignored.
     */
    @Override
    public void visitConstant(com.fenreren.soar.ir.nodes.Constant node) {
    }

    @Override
    public void visitLookup(Lookup node) {
    }

    @Override
    public void visitFrame(Frame node) {
    }

    @Override
    public void visitRange(Range range) {
    }

    @Override
    public void visitCall(Call call) {
    }

    @Override
    public void visitValue(Value node) {
    }

    @Override
    public void visitTableSwitch(Bounds node) {
    }

    @Override
    public String toString() {
        // Reports the map's valueCount as text.
        return String.valueOf(counts.valueCount());
    }
}
