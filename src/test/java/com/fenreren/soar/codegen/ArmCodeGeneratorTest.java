package com.fenreren.soar.codegen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenreren.soar.assembly.ConstantRefNode;
import com.fenreren.soar.assembly.LabelNode;
import com.fenreren.soar.assembly.LongCompareNode;
import com.fenreren.soar.assembly.SizedMultiOperandNode;
import com.fenreren.soar.assembly.TypedOperandNode;
import com.fenreren.soar.backend.frame.StackMap;
import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.ClassLoaderTest;
import com.fenreren.soar.bytecode.ExceptionHandler;
import com.fenreren.soar.bytecode.CompilerRequest;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.MethodTranslator;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.codegen.assembly.StaticAccessNode;
import com.fenreren.soar.compiler.CompilationContext;
import com.fenreren.soar.emit.CodeBuffer;
import com.fenreren.soar.emit.context.Context;
import com.fenreren.soar.generator.writer.LocalsBuilder;
import com.fenreren.soar.ir.IRPrinter;
import com.fenreren.soar.linker.ProgramLinker;
import com.fenreren.soar.locals.LocalVariable;

import ist.microjvm.TargetFeatures;

/** Generates the code of the methods of a class compiled at -source 8 against the device library. */
class ArmCodeGeneratorTest {

    /**
     * far repeats its loop body twelve times so that its loop branches span more than a byte and
     * take their wide forms. table's cases 1 to 3 are contiguous and give a table switch.
     */
    static final String SOURCE = "package t; public class G {\n int field; static int count;\n"
            + " int add(int a, int b) { return a + b + 1000; }\n"
            + " int calls(G g) { return g.add(1, 2) + helper() + g.field + count + (g instanceof G ? 1 : 0); }\n static int helper() { return 7; }\n"
            + " int guard(int a, int b) { try { return a / b; } catch (ArithmeticException e) { return -1; } }\n"
            + " int far(int n) { int t = 0; for (int i = 0; i < n; i++) {" + "t += i * 3; t ^= i >> 2; t -= n * i;".repeat(12) + "} return t; }\n"
            + " int table(int k) { switch (k) { case 1: return 10; case 2: return 20; case 3: return 30; default: return 0; } }\n"
            + "}\n";

    @TempDir
    Path dir;
    RuntimeClass g;
    CodeEncoder code;

    @BeforeEach
    void generate() throws Exception {
        g = generate("t/G", "t/G.java", SOURCE);
    }

    /** Compiles the sources, links the class named with the classes it names and generates its code into {@link #code}. */
    RuntimeClass generate(String name, String... sources) throws Exception {
        ClassLoaderTest.compile(dir, sources);
        CompilationContext context = new CompilationContext(new File[] { dir.toFile(), new File("target/device") }, true,
                new CompilationContext.Target(new TargetFeatures()));
        ClassLoader loader = new ClassLoader("app".toCharArray(), context);
        loader.initStatics();
        RuntimeClass g = loader.loadClass(name.toCharArray(), new CompilerRequest("test"));
        loader.linkAll();
        for (Method m : g.methods) {
            m.resolveCode();
        }
        new MethodTranslator(context).translateClass(g);
        ArmCodeGenerator generator = new ArmCodeGenerator(new StackMap(), context, false);
        code = new CodeEncoder(new CodeWriter(new CodeBuffer(64, false), new Context(g, null)), false);
        for (Method m : g.methods) {
            // Methods without a graph get no frame and no code, so frame() returns null for them.
            if (m.graph != null) {
                m.frame = generator.generate(m.graph);
                code.append(m.frame);
            }
        }
        return g;
    }

    FlowFrame frame(String name) {
        return ClassLoaderTest.method(g, name).frame;
    }

    /** The instructions of a method in order, the branch that ends each block included. */
    static List<ExecPoint> points(FlowFrame f) {
        List<ExecPoint> list = new ArrayList<ExecPoint>();
        // top and lastIndex are the last used indexes, not counts, so the bounds are inclusive.
        for (int i = 0; i <= f.top; i++) {
            for (int j = 0; j <= f.nodeStack[i].lastIndex; j++) {
                list.add(f.nodeStack[i].points[j]);
            }
            // A block with no link ends without a branch of its own, so it contributes no extra
            // point.
            if (f.nodeStack[i].link != null) {
                list.add(f.nodeStack[i].link.source);
            }
        }
        return list;
    }

    /** The unsigned little-endian value of the bytes of code at an offset. */
    int at(int offset, int size) {
        byte[] bytes = code.writer.toByteArray();
        int value = 0;
        // Bytes are read from the highest address down, so the first byte is the least
        // significant. For example, E8 03 at the offset with size 2 gives 0x03E8 = 1000.
        for (int i = size; --i >= 0;) {
            value = value << 8 | bytes[offset + i] & 0xFF;
        }
        return value;
    }

    @Test
    void eachOperationGetsItsInstruction() {
        List<Integer> opcodes = new ArrayList<Integer>();
        points(frame("add")).forEach(p -> opcodes.add(p.opcode));
        // moves of the arguments (17: this, 1: small slots), add (72), add of a constant (73), a label where the
        // result is already in its slot (-1, no code), the move to the return slot, return of a word
        assertEquals(List.of(17, 1, 1, 72, 73, -1, 1, 222), opcodes);
        // Point 4 is the add of a constant (73). Its 4-byte constant starts 3 bytes into the
        // instruction.
        ExecPoint constant = points(frame("add")).get(4);
        assertEquals(1000, at(constant.offset + 3, 4));
        // the short loads of the constants 1 (20) and 2 (6, one byte)
        List<Integer> calls = new ArrayList<Integer>();
        points(frame("calls")).forEach(p -> calls.add(p.opcode));
        assertTrue(calls.containsAll(List.of(20, 6)), calls.toString());
        // The one-byte constant of opcode 6 sits 2 bytes into the instruction.
        assertEquals(2, at(points(frame("calls")).get(calls.indexOf(6)).offset + 2, 1));
    }

    @Test
    void farLoopBranchesTakeTheirWideForms() {
        FlowFrame far = frame("far");
        // Block 2 ends in the loop's exit test and block 3 in its back edge. Block 4 follows the
        // loop.
        ExecPoint exit = far.nodeStack[2].link.source, back = far.nodeStack[3].link.source;
        assertEquals(57, exit.opcode);
        assertEquals(204, back.opcode);
        // The exit distance counts forward from the end of its 5-byte instruction.
        assertEquals(far.nodeStack[4].address - exit.offset - 5, at(exit.offset + 3, 2));
        // The back distance is stored as a positive count backwards from 3 bytes into the
        // instruction. More than 255 forces the wide form.
        assertEquals(back.offset + 3 - far.nodeStack[2].address, at(back.offset + 1, 2));
        assertTrue(at(back.offset + 1, 2) > 255);
        // Methods are laid out one after another with no gap, so far starts where guard ends.
        assertEquals(frame("guard").codeEnd, far.codeStart);
    }

    @Test
    void tableSwitchReachesEachCase() {
        FlowFrame table = frame("table");
        ExecPoint sw = table.nodeStack[1].link.source;
        // opcode, slot, low, high, then the distances of the default and of the cases 1 to 3 from its end
        int end = sw.offset + InstructionSize.of(sw);
        assertEquals(List.of(37, 1, 3), List.of(sw.opcode, at(sw.offset + 2, 4), at(sw.offset + 6, 4)));
        assertEquals(table.nodeStack[5].address, end + at(sw.offset + 10, 2));
        for (int k = 1; k <= 3; k++) {
            assertEquals(table.nodeStack[k + 1].address, end + at(sw.offset + 10 + 2 * k, 2));
        }
    }

    @Test
    void callsStaticFieldsAndClassesLeaveReferencesAtTheirWords() {
        // targets and positions run in parallel. Index 0 is the super call of G's implicit
        // constructor and index 4 is the class that instanceof tests, so the loop covers indexes 1
        // to 4.
        assertEquals("[java.lang.Object.<init>()V, t.G.add(II)I, t.G.helper()I, t.G.countI, t/G]", code.targets.toString());
        List<ExecPoint> calls = points(frame("calls"));
        for (int i = 1; i < 5; i++) {
            Object target = code.targets.get(i);
            ExecPoint point = calls.stream().filter(p -> p instanceof ConstantRefNode && ((ConstantRefNode) p).constant == target
                    || p instanceof StaticAccessNode && ((StaticAccessNode) p).field == target
                    || p instanceof TypedOperandNode && ((TypedOperandNode) p).type == target).findFirst().get();
            // The reference word is the last 4 bytes of its instruction and is left zero for the
            // linker.
            assertEquals(point.offset + InstructionSize.of(point) - 4, (int) code.positions.get(i));
            assertEquals(0, at(code.positions.get(i), 4));
        }
    }

    @Test
    void virtualAndInterfaceCallsEncodeTheTableIndexOfTheirMethod() throws Exception {
        g = generate("v/App", "v/Meter.java", "package v; public interface Meter { int measure(); }",
                "v/Gauge.java", "package v; public abstract class Gauge implements Meter { public int measure() { return step(); } abstract int step(); }",
                "v/Up.java", "package v; public class Up extends Gauge { int more() { return 2; } int step() { return 1; } }",
                "v/Down.java", "package v; public class Down extends Gauge { int step() { return -1; } }",
                "v/App.java", "package v; public class App { static int run(boolean up) { Gauge g = new Down();"
                        + " if (up) g = new Up(); return g.step() + ((Meter) g).measure(); } }");
        // Object's table holds equals and hashCode (0, 1), Gauge's adds measure and step (2, 3); Up's step keeps 3 and
        // its new method takes 4; an interface numbers its own methods from 0
        RuntimeClass up = g.loader.findClass("v/Up".toCharArray());
        // Up overrides step, so it keeps Gauge's slot 3. Its new method more takes the next free
        // slot, 4.
        assertEquals(List.of(4, 3), List.of(ClassLoaderTest.method(up, "more").slot, ClassLoaderTest.method(up, "step").slot));
        List<Integer> calls = new ArrayList<Integer>();
        for (ExecPoint p : points(frame("run"))) {
            if (p instanceof SizedMultiOperandNode) {
                calls.add(p.opcode);
                // The table index is the last 2 bytes of the call. step is called through Gauge
                // (index 3) and measure through Meter (index 0).
                calls.add(at(p.offset + InstructionSize.of(p) - 2, 2));
            }
        }
        assertEquals(List.of(211, 3, 211, 0), calls);
    }

    @Test
    void skinnyOptionCallsStaticLeafMethodsSkinny() throws Exception {
        // generate reads the property. It is cleared in finally so that later tests generate
        // without it.
        System.setProperty("soar.skinny", "true");
        try {
            g = generate("t/G", "t/G.java", SOURCE);
        } finally {
            System.clearProperty("soar.skinny");
        }
        // the call of the leaf helper takes opcode 209 and leaves the reference word of its callee for the linker
        ExecPoint call = points(frame("calls")).stream().filter(p -> p.opcode == 209).findFirst().get();
        Method helper = ClassLoaderTest.method(g, "helper");
        assertSame(helper, ((ConstantRefNode) call).constant);
        assertSame(helper, code.targets.get(code.positions.indexOf(call.offset + InstructionSize.of(call) - 4)));
    }

    @Test
    void handlersAndFrames() {
        FlowFrame guard = frame("guard");
        assertEquals(1, guard.links.length);
        FlowLink handler = guard.links[0];
        assertSame(guard.nodeStack[3], handler.via);
        assertEquals("java/lang/ArithmeticException", handler.type.toString());
        ExecPoint divide = guard.nodeStack[1].points[0];
        assertEquals(86, divide.opcode);
        // The guarded range includes its from block's address and excludes its to block's address.
        assertTrue(handler.from.address <= divide.offset && divide.offset < handler.to.address);
        // the handler finds the thrown reference in the first reference slot, where the slot solver put it
        LabelNode thrown = (LabelNode) handler.via.points[0];
        assertEquals(3, thrown.label.type);
        assertEquals(0, thrown.label.index);
        // this in the reference slots, a and b in the primitive slots
        assertEquals(1, guard.stackCount);
        assertEquals(2, guard.localCount);
    }

    @Test
    void linkedDescriptorsGiveTheGuardedCodeAndItsHandlerAsCodeOffsets() {
        ProgramLinker linker = new ProgramLinker(g.loader, ByteOrder.LITTLE_ENDIAN);
        g.loader.loadClass("java/lang/String".toCharArray()).link();
        for (RuntimeClass c : g.loader.getClasses()) { // the slots of the methods the descriptors list
            c.link();
            // g was already translated by generate. Only the other classes are resolved and
            // translated here.
            if (c != g) {
                for (Method m : c.methods) {
                    m.resolveCode();
                }
                new MethodTranslator(g.loader.context).translateClass(c);
            }
        }
        linker.linkCode(code, new RuntimeClass[] { g });
        linker.linkClasses(new File("x.o"));
        FlowFrame guard = frame("guard");
        FlowLink link = guard.links[0];
        // an area from the first guarded block, its handler's offset in the method's code; an empty one after it
        ExceptionHandler[] areas = guard.computedHandlers;
        assertEquals(2, areas.length);
        // handlerPc holds the absolute address of the guarded code. targets holds the handler
        // relative to the method's codeStart.
        assertEquals(link.from.address, areas[0].handlerPc);
        assertEquals(link.type.getId(), areas[0].catchType);
        assertArrayEquals(new int[] { link.via.address - guard.codeStart }, areas[0].targets);
        assertEquals(link.to.address, areas[1].handlerPc);
        assertEquals(0, areas[1].targets.length);
        assertEquals(guard.codeStart, guard.method.codeStart);
    }

    @Test
    void localVariablesSpanTheirGeneratedCode() {
        FlowFrame far = frame("far");
        LocalsBuilder locals = new LocalsBuilder(null);
        locals.build(far.method);
        Map<String, LocalVariable> byName = new HashMap<String, LocalVariable>();
        for (LocalVariable l : locals.localSlots) {
            byName.put(new String(l.symbol.getName()), l);
        }
        assertEquals(far.codeStart, byName.get("this").startPc);
        assertEquals(far.codeEnd, byName.get("this").endPc);
        LocalVariable i = byName.get("i");
        // i lives only inside the loop, so its range lies strictly within the method's code,
        // unlike this.
        assertTrue(far.codeStart < i.startPc && i.startPc < i.endPc && i.endPc < far.codeEnd, i.startPc + " " + i.endPc);
    }

    @Test
    void constantShiftDistancesAreMaskedByTheirWidth() throws Exception {
        g = generate("t/S", "t/S.java", "package t; class S { int si(int x) { return x << 35; } long sl(long x) { return x << 40; } }");
        // an int shift keeps the five low bits of its distance, a long one six: x << 40 is no x << 8
        List<Long> distances = new ArrayList<Long>();
        for (String name : List.of("si", "sl")) {
            // Opcode 100 is the shift by a constant. It carries its distance in a LongCompareNode.
            distances.add(points(frame(name)).stream().filter(p -> p.opcode == 100).map(p -> ((LongCompareNode) p).constant).findFirst().get());
        }
        // 35 & 31 = 3 for the int shift. 40 & 63 = 40 for the long shift.
        assertEquals(List.of(3L, 40L), distances);
        // the constant of the IR, which other nodes may share, keeps its value
        IRPrinter printer = new IRPrinter();
        ClassLoaderTest.method(g, "si").graph.accept(printer);
        // The masking happens on the generated node only. The shared IR constant still reads 35.
        assertTrue(printer.toString().contains(" << 35;"), printer.toString());
    }
}
