package com.fenreren.soar.bytecode;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenreren.soar.Main;
import com.fenreren.soar.context.Context;
import com.fenreren.soar.ir.IRPrinter;
import com.fenreren.soar.ir.MethodNode;
import com.fenreren.soar.ir.nodes.LabelNode;
import com.fenreren.soar.ir.nodes.Length;
import com.fenreren.soar.ir.nodes.Operation;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.liveness.Annotation;
import com.fenreren.soar.liveness.InterferenceBuilder;

/** Translates to IR the methods of a class compiled at -source 8 against the device library (target/device). */
class MethodTranslatorTest {

	/**
	 * Each method exercises one group of bytecodes. The newlines split the source so that each
	 * method has its own line.
	 */
	static final String SOURCE = "package t; interface Shape { int area(); }\n"
			+ "class Sq implements Shape { int s; Sq(int s) { this.s = s; } public int area() { return s * s; } }\n"
			+ "public class Ops {\n static int count; int field; long lw;\n"
			+ " int stack(int[] a, long[] l, int v, long w) { lfun(); return (a[v] = v) + (field = v) + (int) (l[0] = w) + (int) (lw = w) + a[0]++; }\n"
			+ " static long lfun() { return 2; }\n"
			+ " int arith(int a, long b, double d) { return (int) (a * 3 + b - (long) d) >> 1; }\n"
			+ " int fields() { field = count; count = field + 1; return field; }\n"
			+ " int arrays(int n) { int[] a = new int[n]; Object[] o = new Shape[2]; int[][] g = new int[n][n]; a[0] = g[1].length; return a[0] + o.length; }\n"
			+ " int calls(Shape s) { return s.area() + helper() + priv() + new Sq(2).area(); }\n"
			+ " static int helper() { return 1; } private int priv() { return 2; }\n"
			+ " int casts(Object o) { return o instanceof Sq ? ((Sq) o).s : 0; }\n"
			+ " int loop(int n) { int t = 0; for (int i = 0; i < n; i++) t += i; return t; }\n"
			+ " int table(int k) { switch (k) { case 1: return 10; case 2: return 20; case 3: return 30; default: return 0; } }\n"
			+ " int lookup(int k) { switch (k) { case 1: return 1; case 1000: return 2; default: return 3; } }\n"
			+ " void monitor() { synchronized (this) { count++; } }\n"
			+ " synchronized int sync() { return count; }\n"
			+ " int guard(int a, int b) { try { return a / b; } catch (ArithmeticException e) { return -1; } }\n"
			+ " int dead(int a) { int y; try { y = a + 1; } catch (NullPointerException e) { y = 0; } return y; }\n"
			+ " void thrower() { throw new ArithmeticException(); }\n"
			+ " int fold(int x) { if (x >= 5) return x - 5; return 5 + x; }\n"
			+ " int keep(int a, int b) { int t = a; try { t = a / b; } catch (ArithmeticException e) { return t; } return t; }\n"
			+ " int two(int a, int b) { int x = a * b; int y = a + b; return x * y + x; }\n"
			+ " static void nop() { } static void jump() { nop(); }\n}\n";

	@TempDir
	Path dir;
	RuntimeClass ops;

	@BeforeEach
	void compile() throws Exception {
		// Compiling is shared. Each test then translates with its own Context, with folding on or
		// off.
		ClassLoaderTest.compile(dir, "t/Ops.java", SOURCE);
	}

	/** Loads and links t.Ops, decodes its methods and translates them. */
	MethodTranslator translate(boolean folding) {
		// The folding flag chooses both the Context setting and the translator class, so the two
		// stay in agreement.
		return translate("t/Ops", folding, context -> folding ? new ConstantFolder(context) : new MethodTranslator(context));
	}

	/** Loads and links the class, decodes its methods and translates them with the translator made for the context. */
	MethodTranslator translate(String name, boolean folding, Function<Context, MethodTranslator> translatorOf) {
		Context context = new Context(new File[] { dir.toFile(), new File("target/device") }, true, folding);
		ClassLoader loader = new ClassLoader("app".toCharArray(), context);
		loader.initStatics();
		ops = loader.loadClass(name.toCharArray(), new CompilerRequest("test"));
		ops.link();
		// Every method's code is resolved before any is translated, since translating one method
		// may need to know others.
		for (Method m : ops.methods) {
			m.resolveCode();
		}
		MethodTranslator translator = translatorOf.apply(context);
		translator.translateClass(ops);
		return translator;
	}

	MethodNode graph(String name) {
		return ClassLoaderTest.method(ops, name).graph;
	}

	String ir(String name) {
		IRPrinter printer = new IRPrinter();
		graph(name).accept(printer);
		return printer.toString();
	}

	@Test
	void translatesEachKindOfInstruction() {
		translate(false);
		// Each row lists a method name, then fragments that its printed IR must contain. The
		// spellings, such as "gestatic", are those of IRPrinter.
		String[][] expected = {
			{ "arith", " * 3;", " + ", " - ", " >> ", "//10<-11", "return T" },
			{ "fields", "gestatic count", ".field = ", "putstatic count = " },
			{ "arrays", "newarray", "new multiarray", ".length", "] = " },
			{ "calls", "area ", "helper", "priv ", "<init> ", "new t/Sq" },
			{ "casts", "instanceof t/Sq", "checkcast (t/Sq)", "if " },
			{ "loop", "if ", "goto ", "]*1" },
			{ "table", "table switch " },
			{ "lookup", "lookupswitch " },
			{ "monitor", "synchronize enter(", "synchronize exit(", "catch ", "throw " },
			{ "sync", "synchronize enter(", "synchronize exit(", "gestatic count" },
			{ "guard", "catch ", " / " },
			{ "thrower", "throw T" },
			{ "stack", "lfun", "] = ", ".field = ", ".lw = " },
		};
		for (String[] e : expected) {
			String text = ir(e[0]);
			for (int i = 1; i < e.length; i++) {
				assertTrue(text.contains(e[i]), e[0] + " lacks " + e[i] + ":\n" + text);
			}
		}
	}

	@Test
	void foldsConstantsAndDropsDeadHandlers() {
		translate(false);
		assertTrue(ir("fold").contains(" <  5 branch"), ir("fold"));
		assertTrue(ir("fold").contains(" - 5;") && ir("fold").contains(" = 5 + "), ir("fold"));
		translate(true);
		String folded = ir("fold");
		// With folding, x < 5 is printed as x <= 4, which is the same test on ints. In the same
		// way, x - 5 becomes x + -5.
		assertTrue(folded.contains(" <=  4 branch"), folded);
		assertTrue(folded.contains(" + -5;"), folded);
		assertTrue(folded.contains(") + 5;"), folded);
		// nothing in the try block of dead() throws a NullPointerException: its handler goes
		assertFalse(ir("dead").contains("catch"), ir("dead"));
		assertTrue(ir("guard").contains("catch"));
	}

	/** The variables that the reads and writes of a local slot resolved to. */
	static Set<Integer> variables(MethodNode graph, int slot) {
		Set<Integer> found = new TreeSet<>();
		for (var block : graph.operands) {
			// The bound is inclusive: items[itemCount] is read too.
			for (int i = 0; i <= block.sequence.itemCount; i++) {
				Operation op = block.sequence.items[i];
				// Only Length and LabelNode items refer to a local. Other items give null and are
				// skipped.
				Object local = op instanceof Length ? ((Length) op).location : op instanceof LabelNode ? ((LabelNode) op).label : null;
				// index is the bytecode local slot. getIndex() is the variable that the slot
				// resolved to.
				if (local instanceof LabelRef && ((LabelRef) local).index == slot) {
					found.add(((LabelRef) local).getIndex());
				}
			}
		}
		return found;
	}

	@Test
	void variablesLiveTogetherGetOtherSlots() {
		translate(true);
		MethodNode two = graph("two");
		// In two(int a, int b), this is slot 0, a is 1, b is 2, x is 3 and y is 4.
		Annotation x = two.allocation[variables(two, 3).iterator().next()];
		Annotation y = two.allocation[variables(two, 4).iterator().next()];
		assertEquals(x.slotClass, y.slotClass);
		assertNotEquals(x.slot, y.slot);
		int slots = 0;
		for (Annotation a : two.allocation) {
			assertTrue(a.isAllocated());
			// Only slot class 1 counts toward the frame size. The size is the highest slot plus
			// one.
			slots = Math.max(slots, a.slotClass == 1 ? a.slot + 1 : 0);
		}
		assertEquals(slots, two.getSizeAt(new Context(new File[0], true)));
		assertTrue(slots < two.variableCount, "copies share slots");
		// Integer division truncates toward zero, so any offset from -8 to -11 gives -2.
		assertEquals(-2, two.lowOffsets[1] / 4, "the two int arguments lie below the frame");
	}

	@Test
	void aLocalReadInAHandlerIsOneVariable() {
		translate(false);
		// In keep, slot 3 is t. It is written before the try and inside it, and read in the
		// handler and after it; all of these must be one variable.
		assertEquals(1, variables(graph("keep"), 3).size(), ir("keep"));
	}

	@Test
	void mainDumpsTheFilteredMethods() {
		// The soar.dump filter selects only loop, which the absent "lookup :" checks.
		String out = run("t.Ops", "Ops.loop(");
		assertTrue(out.contains("loop :"), out);
		assertTrue(out.contains("com.fenreren.soar.ir.nodes.Frame"), out);
		assertFalse(out.contains("lookup :"), out);
		assertTrue(out.contains(" methods translated"), out);
	}

	/** Replaces the code of jump() (invokestatic nop; return: code_length 4) and returns what Main reports. */
	String patchJump(int... code) throws Exception {
		Path file = dir.resolve("t/Ops.class");
		byte[] bytes = Files.readAllBytes(file);
		for (int i = 0; i + 8 <= bytes.length; i++) {
			// This matches code_length 4 followed by invokestatic (0xB8), a two-byte index, and
			// return (0xB1), which is the shape of jump(). Every match is overwritten.
			if (bytes[i] == 0 && bytes[i + 1] == 0 && bytes[i + 2] == 0 && bytes[i + 3] == 4 && bytes[i + 4] == (byte) 0xB8
					&& bytes[i + 7] == (byte) 0xB1) {
				for (int j = 0; j < 4; j++) {
					bytes[i + 4 + j] = (byte) code[j];
				}
			}
		}
		Files.write(file, bytes);
		return ClassLoaderTest.errors(dir, "t.Ops");
	}

	@Test
	void unsupportedOpcodeIsAnError() throws Exception {
		// jsr's offset 3 points at the return at pc 3.
		String text = patchJump(0xA8, 0, 3, 0xB1); // jsr +3; return
		assertTrue(text.matches("soar: error: method t.Ops.jump\\(\\)V at pc 0: .*not supported\\s*"), text);
	}

	@Test
	void retEndingAMethodIsAnError() throws Exception {
		// The ret at pc 2 is the last instruction, so the error is reported there as opcode 169.
		String text = patchJump(0, 0, 0xA9, 0); // nop; nop; ret 0
		assertTrue(text.matches("soar: error: method t.Ops.jump\\(\\)V at pc 2: opcode 169 .*not supported\\s*"), text);
	}

	@Test
	void lambdaIsAnInvokedynamicError() throws Exception {
		// stand-ins for the classes the lambda's constant pool names, which the device library lacks
		ClassLoaderTest.compile(dir, "java/lang/invoke/LambdaMetafactory.java", "package java.lang.invoke; public class LambdaMetafactory { }",
				"java/lang/invoke/MethodHandles.java", "package java.lang.invoke; public class MethodHandles { public static class Lookup { } }");
		Path source = Files.writeString(dir.resolve("src/t/Lambda.java"), "package t; public class Lambda { int v; interface Get { int get(); }"
				+ " public static void main(String[] a) { new Lambda().go(); } int go() { Get g = () -> v; return g.get(); } }");
		// --release 8 compiles against the JDK 8 API, so the lambda becomes invokedynamic. The
		// directory src/t already exists from setup.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", dir.toString(), source.toString()));
		String text = ClassLoaderTest.errors(dir, "t.Lambda");
		// aload_0 is at pc 0, so invokedynamic (opcode 186) sits at pc 1.
		assertTrue(text.matches("soar: error: method t.Lambda.go\\(\\)I at pc 1: opcode 186 .*not supported\\s*"), text);
	}

	String run(String main, String filter) {
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text));
		System.setProperty("soar.dump", filter);
		try {
			assertEquals(0, Main.run(new String[] { dir + File.pathSeparator + "target/device", main, dir.resolve("t.o").toString() }));
		} finally {
			// The property and System.out are restored in finally, so later tests neither dump nor
			// print into this buffer.
			System.clearProperty("soar.dump");
			System.setOut(out);
		}
		return text.toString();
	}

	static final String LOOPS = "package t; public class Loops {\n interface M { int m(Object x, Object y); }\n"
			+ " static int sum(int a, int b) { return a + b; } static int one(int a) { return a; }\n"
			+ " static int nest(int a) { int r; int s = sum(a, r = one(a)); return r + s; }\n"
			+ " static int dup(M s, Object a, int[] arr, int n) { int t = 0; for (int i = 0; i < n; i++) t += arr.length + s.m(a, a); return t; }\n"
			+ " static int down(int n) { int t = 0; do { int j = n; t += j; n--; } while (n > 0); return t; }\n}\n";

	/** Translates t.Loops with constant folding; returns the register allocator of each method. */
	List<InterferenceBuilder> translateLoops() throws Exception {
		ClassLoaderTest.compile(dir, "t/Loops.java", LOOPS);
		List<InterferenceBuilder> builders = new ArrayList<>();
		// This records every allocator the folder makes, one for each translated method, so a test
		// can look inside them.
		translate("t/Loops", true, context -> new ConstantFolder(context) {
			@Override
			protected InterferenceBuilder newRegisterAllocator() {
				builders.add(super.newRegisterAllocator());
				return builders.get(builders.size() - 1);
			}
		});
		return builders;
	}

	@Test
	void callsAndLoopsGiveTheAllocatorWhatItNeeds() throws Exception {
		List<InterferenceBuilder> builders = translateLoops();
		// one's result is an argument of sum, though copied to r on the way: one is called on sum's frame
		assertTrue(ir("nest").contains("PreCall sum"), ir("nest"));
		// arr is live around the loop: it keeps off the reference slots of the call's receiver and two arguments
		MethodNode dup = graph("dup");
		// In static dup, s is slot 0, a is 1, arr is 2 and n is 3. Slots 0 to 2 go to the receiver
		// and arguments of s.m(a, a).
		assertTrue(dup.allocation[variables(dup, 2).iterator().next()].slot >= 3, dup.toString());
		// the blocks of the loop are scanned again, but give their events once
		for (InterferenceBuilder b : builders) {
			if (b.code == graph("down")) {
				Set<String> events = new TreeSet<>();
				b.graph.events.forEach(e -> events.add(e.used + " " + e.defined + " " + e.usedSlot + " " + e.usedClass + " " + e.definedSlot + " " + e.definedClass));
				// A TreeSet collapses repeated events, so equal sizes mean that no event was given
				// twice.
				assertEquals(b.graph.events.size(), events.size());
			}
		}
	}
}
