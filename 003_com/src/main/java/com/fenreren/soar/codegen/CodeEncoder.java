package com.fenreren.soar.codegen;

import java.util.ArrayList;
import java.util.List;

import com.fenreren.soar.assembly.*;
import com.fenreren.soar.codegen.assembly.*;

/**
 * Lays out the instructions of a method and writes them. The encoding:
 * <ul>
 * <li>every instruction starts with its opcode byte; a pseudo instruction (label) writes nothing;</li>
 * <li>a slot is its index as a signed byte (-128: none); a list of slots is its length byte then the slots;</li>
 * <li>the compressed forms pack two slots in one byte (first slot in the high nibble): moves 1 and 4, field
 * load 173, compare-and-branch 52, 54, 56, 58, 161, 163, 233, 235; a field access whose object is {@code this}
 * ({@code wide}) packs the value slot and the scaled field offset the same way;</li>
 * <li>a distance to a block is unsigned, counted from the end of the instruction: one byte for the short forms
 * (39, 205, the compressed compare-and-branch, branches against a constant), two bytes for the wide ones (40,
 * 204, the other compare-and-branch, switches: the default then each case); a branch relaxed into a pair
 * is followed by its fallback jump;</li>
 * <li>constants of loads (6 and 11: 1 byte, 7/8: 2, 9/10: 4, 12/13: 8; 69, an increment: 2) and references
 * (14/15) start at an even offset: the odd-offset twins (8, 10, 13, 15) write a 0 pad byte first;</li>
 * <li>a reference to a class, method or string is a 4-byte 0 word whose position and target the encoder records
 * for the linker ({@link #positions}, {@link #targets});</li>
 * <li>the other immediates: field offsets 1 byte scaled by the access size (2 bytes unscaled when checked),
 * indexes, values and sizes 2 bytes, arithmetic constants 4 bytes, in the writer's byte order.</li>
 * </ul>
 */
public class CodeEncoder extends NodeVisitor {

    public final CodeWriter writer;
    /** The positions of the reference words written, and what each refers to (RuntimeClass, Method, Symbol). */
    public final List<Integer> positions = new ArrayList<Integer>();
    public final List<Object> targets = new ArrayList<Object>();
    /** True when only sizes are measured: distances are written as 0. */
    private final boolean sizing;

    public CodeEncoder(CodeWriter writer, boolean sizing) {
        this.writer = writer;
        this.sizing = sizing;
    }

    /**
     * Gives every block and instruction of a frame its offset from {@code frame.codeStart} by the sizes of the
     * instructions, then relaxes them, until nothing changes.
     * @return the offset past the code ({@code frame.codeEnd})
     */
    public static int layout(FlowFrame frame) {
        boolean changed = true;
        while (changed) {
            changed = false;
            int offset = frame.codeStart;
            for (int i = 0; i <= frame.top; i++) {
                FlowNode node = frame.nodeStack[i];
                changed |= node.address != offset;
                node.address = offset;
                for (ExecPoint point : points(node)) {
                    changed |= point.offset != offset;
                    point.offset = offset;
                    offset += InstructionSize.of(point);
                    if (point instanceof WideBranchNode && ((WideBranchNode) point).fallback != null) {
                        point.end = offset + InstructionSize.of(((WideBranchNode) point).fallback) - 1;
                    }
                }
            }
            frame.codeEnd = offset;
            for (int i = 0; i <= frame.top; i++) {
                for (ExecPoint point : points(frame.nodeStack[i])) {
                    int size = InstructionSize.of(point);
                    changed |= point.relax() | size != InstructionSize.of(point);
                }
            }
        }
        return frame.codeEnd;
    }

    /**
     * The instructions of a block in order, then the branch that ends it (the source of its link); the
     * fallback jump of a relaxed branch after it.
     */
    private static List<ExecPoint> points(FlowNode node) {
        List<ExecPoint> list = new ArrayList<ExecPoint>();
        for (int i = 0; i <= node.lastIndex + (node.link != null ? 1 : 0); i++) {
            ExecPoint point = i <= node.lastIndex ? node.points[i] : node.link.source;
            list.add(point);
            if (point instanceof WideBranchNode && ((WideBranchNode) point).fallback != null) {
                list.add(((WideBranchNode) point).fallback);
            }
        }
        return list;
    }

    /**
     * Lays out the code of a method after the code written so far and writes it: the linker places the bytes
     * ({@code writer.toByteArray()}), defines a symbol per method at {@code frame.codeStart} ...
     * {@code frame.codeEnd} and relocates the words at {@link #positions} against {@link #targets}.
     */
    public void append(FlowFrame frame) {
        writer.context.owner = frame.method.owner;
        writer.context.method = frame.method;
        frame.codeStart = writer.position;
        layout(frame);
        encode(frame);
    }

    /** Writes the instructions of a laid out frame, each at its offset. */
    public void encode(FlowFrame frame) {
        for (int i = 0; i <= frame.top; i++) {
            for (ExecPoint point : points(frame.nodeStack[i])) {
                writer.setPosition(point.offset);
                point.accept(this);
            }
        }
        writer.setPosition(frame.codeEnd);
    }

    private void op(ExecPoint point) {
        writer.writeByte((byte) point.opcode);
    }

    private void slot(StackSlot slot) {
        writer.writeCheckedByte(slot == null ? -128 : slot.index);
    }

    private void slots(StackSlot[] slots) {
        writer.writeCheckedByte(slots == null ? 0 : slots.length);
        for (int i = 0; slots != null && i < slots.length; i++) {
            slot(slots[i]);
        }
    }

    private void nibbles(int high, int low) {
        writer.writeByte((byte) (high << 4 | low & 15));
    }

    private void reference(Object target) {
        positions.add(writer.position);
        targets.add(target);
        writer.writeInt(0);
    }

    /** The 0 byte that puts the constant of an odd-offset twin on an even offset. */
    private void pad(ExecPoint point) {
        if (point.opcode == 8 || point.opcode == 10 || point.opcode == 13 || point.opcode == 15) {
            writer.writeByte((byte) 0);
        }
    }

    private void distance(DistanceNode node, boolean wide) {
        distance(sizing ? 0 : node.computeOffset(), wide);
    }

    /** The distances of a switch: the default block then each case. */
    private void cases(DistanceNode node) {
        distance(node, true);
        for (FlowNode target : ((SwitchLink) node.context).targets) {
            distance(sizing ? 0 : Math.abs(target.address - node.offset - InstructionSize.of(node)), true);
        }
    }

    private void distance(int distance, boolean wide) {
        if (wide) {
            writer.writeChar((char) distance);
        } else {
            writer.writeByte((byte) distance);
        }
    }

    private void multi(MultiOperandNode node) {
        op(node);
        writer.writeCheckedByte(node.sourceCount);
        writer.writeCheckedByte(node.targetCount);
        slots(node.sources);
        slots(node.targets);
    }

    @Override
    public void visit(BinaryOperandNode node) {
        visit(new DualOperandNode(node.opcode, node.left, node.right));
    }

    @Override
    public void visit(ByteDataNode node) {
        multi(node);
        reference(node.pool);
        writer.writeChar((char) node.index);
        writer.writeCheckedByte(node.data.length);
        for (byte b : node.data) {
            writer.writeByte(b);
        }
    }

    @Override
    public void visit(ComparisonNode node) {
        op(node);
        slot(node.operand);
        pad(node);
        switch (node.opcode) {
        case 6: case 11: writer.writeCheckedByte((int) node.constant); break;
        case 7: case 8: case 69: writer.writeShort((short) node.constant); break;
        case 9: case 10: writer.writeInt((int) node.constant); break;
        case 12: case 13: writer.writeLong(node.constant); break;
        default:
        }
    }

    @Override
    public void visit(ConditionalJumpNode node) {
        load(node, node.operand, node.type);
    }

    /** A reference loaded into a slot: an aligned word. */
    private void load(ExecPoint node, StackSlot slot, Object target) {
        op(node);
        slot(slot);
        pad(node);
        reference(target);
    }

    @Override
    public void visit(ConstValueNode node) {
        op(node);
        writer.writeChar((char) node.value);
    }

    @Override
    public void visit(ConstantIntNode node) {
        op(node);
        writer.writeCheckedByte(node.constant);
    }

    @Override
    public void visit(ConstantRefNode node) {
        multi(node);
        reference(node.constant);
    }

    @Override
    public void visit(DistanceNode node) {
        op(node);
        distance(node, node.opcode == 40 || node.opcode == 204);
    }

    @Override
    public void visit(DualOperandNode node) {
        op(node);
        if (node.opcode == 1 || node.opcode == 4) {
            nibbles(node.left.index, node.right.index);
        } else {
            slot(node.left);
            slot(node.right);
        }
    }

    @Override
    public void visit(FlaggedTripleNode node) {
        visit((TripleOperandNode) node);
    }

    @Override
    public void visit(IntValueNode node) {
        visit(new ConstValueNode(node.opcode, node.value));
    }

    @Override
    public void visit(InvokeNode node) {
        op(node);
        slot(node.receiver);
        slots(node.arguments);
        writer.writeCheckedByte(node.argSlots);
        reference(node.methodRef);
        writer.writeCheckedByte(node.returnSize);
    }

    @Override
    public void visit(LabelNode node) {
    }

    @Override
    public void visit(LoadIndexNode node) {
        op(node);
        slot(node.operand);
        writer.writeChar((char) node.value);
    }

    @Override
    public void visit(LongCompareNode node) {
        op(node);
        slot(node.left);
        slot(node.right);
        writer.writeInt((int) node.constant);
    }

    @Override
    public void visit(MarkerNode node) {
        op(node);
    }

    @Override
    public void visit(NopNode node) {
        op(node);
    }

    @Override
    public void visit(PairOperandNode node) {
        visit(new DualOperandNode(node.opcode, node.left, node.right));
    }

    @Override
    public void visit(QuadOperandNode node) {
        visit(new TripleOperandNode(node.opcode, node.first, node.second, node.third));
    }

    @Override
    public void visit(RangeCheckNode node) {
        op(node);
        int scale = FieldLoadNode.scale(node.opcode);
        if (node.opcode == 173) {
            nibbles(node.left.index, node.right.index);
            return;
        }
        if (node.wide) {
            nibbles(node.left.index, node.limitSource.slot >> scale);
            return;
        }
        slot(node.left);
        slot(node.right);
        if (node.checked) {
            writer.writeChar((char) node.limitSource.slot);
        } else {
            writer.writeByte((byte) (node.limitSource.slot >> scale));
        }
    }

    @Override
    public void visit(ShortJumpNode node) {
        op(node);
        boolean compressed;
        switch (node.opcode) {
        case 52: case 54: case 56: case 58: case 161: case 163: case 233: case 235: compressed = true; break;
        default: compressed = false;
        }
        if (compressed) {
            nibbles(node.source.index, node.destination.index);
        } else {
            slot(node.source);
            slot(node.destination);
        }
        distance(node, !compressed);
    }

    @Override
    public void visit(SingleTypedOperandNode node) {
        op(node);
        slot(node.operand);
        reference(node.type);
    }

    @Override
    public void visit(SizedMultiOperandNode node) {
        multi(node);
        writer.writeChar((char) node.size);
    }

    @Override
    public void visit(TableSwitchNode node) {
        op(node);
        slot(node.operand);
        writer.writeChar((char) node.caseCount);
        for (int i = 0; i < node.caseCount; i++) {
            writer.writeInt(node.offsets[i]);
        }
        cases(node);
    }

    @Override
    public void visit(ToggleOpcodeNode node) {
        load(node, node.operand, node.type);
    }

    @Override
    public void visit(TripleOperandNode node) {
        op(node);
        slot(node.first);
        slot(node.second);
        slot(node.third);
    }

    @Override
    public void visit(TypedIndexedNode node) {
        op(node);
        slot(node.operand);
        reference(node.type);
        writer.writeChar((char) node.index);
    }

    @Override
    public void visit(TypedOperandNode node) {
        op(node);
        slot(node.left);
        slot(node.right);
        reference(node.type);
    }

    @Override
    public void visit(UnaryNode node) {
        op(node);
        slot(node.operand);
    }

    @Override
    public void visit(VoidNode node) {
        op(node);
    }

    @Override
    public void visit(WideBranchNode node) {
        op(node);
        slot(node.operand);
        writer.writeCheckedByte((int) node.delta);
        distance(node, false);
    }

    @Override
    public void visit(ArrayElementNode node) {
        visit((TypedOperandNode) node);
        writer.writeChar((char) node.index);
    }

    @Override
    public void visit(FieldLoadNode node) {
        visit((RangeCheckNode) node);
    }

    @Override
    public void visit(InvokeSiteNode node) {
        op(node);
        reference(node.method);
        slot(node.primitive);
        slot(node.reference);
        slot(node.result);
    }

    @Override
    public void visit(NativeCallNode node) {
        multi(node);
        writer.writeChar(node.nativeId);
        writer.writeChar((char) node.tableIndex);
    }

    @Override
    public void visit(SizedOperandNode node) {
        op(node);
        slot(node.operand);
        writer.writeInt(node.low);
        writer.writeInt(node.high);
        cases(node);
    }

    @Override
    public void visit(StaticAccessNode node) {
        op(node);
        slot(node.operand);
        reference(node.field);
    }
}
