package com.fenreren.soar.codegen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.fenreren.soar.assembly.*;
import com.fenreren.soar.emit.CodeBuffer;
import com.fenreren.soar.emit.context.Context;
import com.fenreren.soar.errors.UnsupportedOperation;

/** Lays out and writes blocks of assembly nodes: the forms relax() chooses and the bytes of each. */
class CodeEncoderTest {

    /**
     * Two slots of kind 10, numbered 1 and 2, serve as operands throughout.
     */
    static final StackSlot S1 = new StackSlot((byte) 10, 1), S2 = new StackSlot((byte) 10, 2);

    /** A frame of blocks: a branch to the last block, {@code filler} 3-byte instructions, the target. */
    static FlowFrame frame(ExecPoint branch, int filler) {
        FlowFrame frame = new FlowFrame(null);
        FlowNode first = new FlowNode(0), middle = new FlowNode(0), last = new FlowNode(0);
        first.addPoint(branch);
        for (int i = 0; i < filler; i++) {
            middle.addPoint(new PairOperandNode(5, S1, S2));
        }
        last.addPoint(new MarkerNode(206));
        frame.push(first);
        frame.push(middle);
        frame.push(last);
        ((DistanceNode) branch).context = new NodeLink(branch);
        ((DistanceNode) branch).context.target = last;
        return frame;
    }

    static byte[] encode(FlowFrame frame) {
        // layout fixes each node's form and address. encode then writes the bytes, so it must run
        // first.
        CodeEncoder.layout(frame);
        CodeEncoder encoder = new CodeEncoder(new CodeWriter(new CodeBuffer(8, false), new Context(null, null)), false);
        encoder.encode(frame);
        return encoder.writer.toByteArray();
    }

    @Test
    void shortAndWideJumps() {
        // Ten 3-byte fillers put the target 30 bytes past the end of the 2-byte jump. That fits
        // the short form 39.
        byte[] near = encode(frame(new DistanceNode(39), 10));
        assertArrayEquals(new byte[] { 39, 30 }, java.util.Arrays.copyOf(near, 2));
        // With 300 bytes of filler the jump widens to 40 (3 bytes). The target lands at 3 + 300 =
        // 303, and its 1-byte marker ends the code at 304.
        FlowFrame far = frame(new DistanceNode(39), 100);
        byte[] code = encode(far);
        assertEquals(40, code[0]);
        assertEquals(300, (code[1] & 0xFF) | (code[2] & 0xFF) << 8);
        assertEquals(303, far.nodeStack[2].address);
        assertEquals(304, far.codeEnd);
        assertEquals(304, code.length);
    }

    @Test
    void compareBranchesRelaxOnce() {
        ShortJumpNode jump = new ShortJumpNode(52, S1, S2, true);
        byte[] code = encode(frame(jump, 100));
        assertEquals(51, jump.opcode);
        assertArrayEquals(new byte[] { 51, 1, 2, 44, 1 }, java.util.Arrays.copyOf(code, 5));
        // With one filler the short form packs both slots into one byte (0x12), and its distance 3
        // skips that filler.
        assertArrayEquals(new byte[] { 52, 0x12, 3 }, java.util.Arrays.copyOf(encode(frame(new ShortJumpNode(52, S1, S2, true), 1)), 3));
    }

    @Test
    void farConstantBranchInvertsOverAFallbackJump() {
        WideBranchNode branch = new WideBranchNode(41, S1, 5, true);
        FlowFrame frame = frame(branch, 100);
        byte[] code = encode(frame);
        assertEquals(42, branch.opcode);
        // The far branch is inverted to 42. Its distance 3 skips a wide jump 40 whose distance
        // 0x012C = 300 reaches the target at 307.
        assertArrayEquals(new byte[] { 42, 1, 5, 3, 40, 44, 1 }, java.util.Arrays.copyOf(code, 7));
        assertEquals(6, branch.end);
        assertEquals(307, frame.nodeStack[2].address);
        // The constant 200 is refused when the node is built, before any layout.
        assertThrows(UnsupportedOperation.class, () -> new WideBranchNode(41, S1, 200, true));
    }

    @Test
    void constantsAndReferencesOnEvenOffsets() {
        FlowFrame frame = new FlowFrame(null);
        FlowNode node = new FlowNode(0);
        ComparisonNode odd = new ComparisonNode(9, S1, 0x01020304), even = new ComparisonNode(10, S2, -1);
        ToggleOpcodeNode ldc = new ToggleOpcodeNode(15, S1, null);
        node.addPoint(new MarkerNode(206));
        node.addPoint(odd);
        node.addPoint(even);
        node.addPoint(ldc);
        frame.push(node);
        CodeEncoder encoder = new CodeEncoder(new CodeWriter(new CodeBuffer(8, false), new Context(null, null)), false);
        CodeEncoder.layout(frame);
        encoder.encode(frame);
        assertEquals(10, odd.opcode);
        assertEquals(9, even.opcode);
        assertEquals(14, ldc.opcode);
        // Opcode 10 is the padded form. After the 1-byte marker, odd's slot ends at offset 3, so a
        // zero pads its constant to offset 4. even's constant already starts at 10 and ldc's word
        // at 16, so both take their unpadded forms.
        assertArrayEquals(new byte[] { (byte) 206, 10, 1, 0, 4, 3, 2, 1, 9, 2, -1, -1, -1, -1, 14, 1, 0, 0, 0, 0 },
                encoder.writer.toByteArray());
        assertEquals(java.util.List.of(16), encoder.positions);
    }

    @Test
    void fieldOffsetBeyondTheOpcodeLimitIsRefused() {
        com.fenreren.soar.bytecode.FieldInfo field = new com.fenreren.soar.bytecode.FieldInfo(null, "f".toCharArray(),
                "I".toCharArray(), 0, 0, 0);
        // Offset 600 exceeds what opcode 176 can encode. 177 accepts it, and 176 accepts it only
        // with its last flag set.
        field.slot = 600;
        assertFalse(new RangeCheckNode(177, S1, S2, field, false, false).relax());
        assertThrows(UnsupportedOperation.class, () -> new RangeCheckNode(176, S1, S2, field, false, false).relax());
        assertFalse(new RangeCheckNode(176, S1, S2, field, false, true).relax());
    }

    @Test
    void slotBeyondAByteIsReported() {
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
        // The slot error goes to System.err, not out as an exception, so the stream is captured
        // and restored in finally.
        System.setErr(new java.io.PrintStream(text));
        try {
            FlowFrame frame = frame(new DistanceNode(39), 0);
            frame.nodeStack[1].addPoint(new PairOperandNode(5, S1, new StackSlot((byte) 10, 200)));
            encode(frame);
        } finally {
            System.setErr(err);
        }
        assertTrue(text.toString().startsWith("code error 151"), text.toString());
    }
}
