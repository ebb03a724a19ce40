package com.fenreren.soar.bytecode;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenreren.soar.Main;
import com.fenreren.soar.context.Context;
import com.fenreren.soar.errors.BytecodeException;
import com.fenreren.soar.errors.LoadingError;

/** Loads classes compiled at -source 8 against the device library (target/device). */
public class ClassLoaderTest {

	/**
	 * Entries alternate path and source text. Gone is compiled here and then deleted in setup, so
	 * that User refers to a class that cannot be loaded.
	 */
	static final String[] SOURCES = {
		"t/Named.java", "package t; public interface Named { int ID = 7; String name(); }",
		"t/Base.java", "package t; public abstract class Base implements Named { public long stamp;"
			+ " public abstract String name(); void run() throws Exception { } }",
		"t/Leaf.java", "package t; public final class Leaf extends Base {"
			+ " static boolean flag; static char c; static int n; static double d; static String s = \"x\";"
			+ " int x; long y; Object z;"
			+ " public String name() { return \"leaf\"; }"
			+ " int div(int a, int b) throws Exception {\n try { return a / b; }\n catch (ArithmeticException e) { return -1; } }"
			+ " static long mix(int a, long b, Object c, double[] d) { return b; } static boolean not(boolean f) { return !f; }"
			+ " static native void report(int v); Leaf[] many() { return new Leaf[2]; } int[][] grid() { return null; } }",
		"t/User.java", "package t; public class User { Object g() { return new Gone(); } }",
		"t/Gone.java", "package t; public class Gone { }",
	};

	@TempDir
	Path dir;
	ClassLoader loader;

	/** Compiles the sources (path, text, ...) into dir as Java 8 class files against the device library. */
	public static void compile(Path dir, String... sources) throws Exception {
		List<File> files = new ArrayList<>();
		// Sources come in pairs of path and text, so an odd-length array runs past its end at
		// sources[i + 1].
		for (int i = 0; i < sources.length; i += 2) {
			Path p = dir.resolve("src").resolve(sources[i]);
			Files.createDirectories(p.getParent());
			files.add(Files.writeString(p, sources[i + 1]).toFile());
		}
		var javac = ToolProvider.getSystemJavaCompiler();
		var fm = javac.getStandardFileManager(null, null, null);
		// -bootclasspath makes javac resolve java.* in the device library instead of the running
		// JDK. -Xlint:-options silences javac's warning about the old -source and -target values.
		List<String> options = Arrays.asList("-source", "8", "-target", "8", "-g", "-Xlint:-options", "-bootclasspath",
				"target/device", "-d", dir.toString());
		// call() returns false when compilation fails, and the assertion then fails the test.
		assertTrue(javac.getTask(null, fm, null, options, null, fm.getJavaFileObjectsFromFiles(files)).call());
	}

	/** Runs Main on a main class of dir (class path: dir, the device library) and returns what it reports, with exit code 1. */
	public static String errors(Path dir, String main) {
		PrintStream err = System.err;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// The swapped stream is put back in finally, so a failed assertion does not leave later
		// tests writing into this buffer.
		System.setErr(new PrintStream(text));
		try {
			// Main takes the class path, the main class in dotted form, and the output object
			// file. Only exit code 1 is accepted here.
			assertEquals(1, Main.run(new String[] { dir + File.pathSeparator + "target/device", main, dir.resolve("t.o").toString() }));
		} finally {
			System.setErr(err);
		}
		return text.toString();
	}

	@BeforeEach
	void compile() throws Exception {
		compile(dir, SOURCES);
		// Removing Gone.class after compiling is what lets reportsClassesItCannotLoad and
		// startLinksTheApplicationOrFails see a reference that cannot be loaded.
		Files.delete(dir.resolve("t/Gone.class"));
		// The test directory comes before the device library on the class path.
		loader = new ClassLoader("app".toCharArray(), new Context(new File[] { dir.toFile(), new File("target/device") }, true));
		loader.initStatics();
	}

	RuntimeClass linked(String name) {
		RuntimeClass c = loader.loadClass(name.toCharArray(), new CompilerRequest("test"));
		c.link();
		return c;
	}

	/** The first method of c with that name. */
	public static Method method(RuntimeClass c, String name) {
		for (Method m : c.methods) {
			if (new String(m.name).equals(name)) {
				return m;
			}
		}
		throw new AssertionError(name);
	}

	static <T> String names(T[] items, Function<T, char[]> name) {
		StringBuilder b = new StringBuilder();
		for (T item : items) {
			b.append(name.apply(item)).append(' ');
		}
		// trim drops the trailing separator. An empty array gives "".
		return b.toString().trim();
	}

	static String names(Referrer[] members) {
		return names(members, m -> m.name);
	}

	@Test
	void loadsAndLinksAClassAndItsClosure() {
		RuntimeClass leaf = linked("t/Leaf");
		assertEquals("flag", names(leaf.byteOrBooleanFields));
		assertEquals("c", names(leaf.charOrShortFields));
		assertEquals("n", names(leaf.intOrFloatFields));
		assertEquals("d", names(leaf.longOrDoubleFields));
		assertEquals("s", names(leaf.referenceFields));
		assertEquals("x y z", names(leaf.fields));
		// This is the inherited long stamp (2) plus int x (1), long y (2) and Object z (1), so 6.
		// Static fields are not counted.
		assertEquals(2 + 1 + 2 + 1, leaf.fieldSlots);
		Method div = method(leaf, "div");
		assertEquals(0x1b, leaf.classData.readU1(div.codeOffset)); // iload_1
		// There are two int operands for a / b, and four locals: this, a, b and e.
		assertEquals(2, div.maxStack);
		assertEquals(4, div.maxLocals);
		assertEquals(1, div.exceptionTableLength);
		// The expected order is e first, then this, a, b. It is not slot order.
		assertEquals("e this a b", names(div.localVariables, v -> v.name));
		assertEquals(2, div.lineNumbers[0].line);
		assertSame(loader.findClass("java/lang/Exception".toCharArray()), div.declaredClasses[0]);
		assertEquals("Named", new String(leaf.allInterfaces[0].getShortName()));
		// Leaf's class closure includes the array class from many() and the exception class from
		// the catch clause.
		assertTrue(loader.findClass("[Lt/Leaf;".toCharArray()) instanceof ArrayClassRef);
		assertNotNull(loader.findClass("java/lang/ArithmeticException".toCharArray()));
	}

	@Test
	void answersTypeQueries() {
		RuntimeClass leaf = linked("t/Leaf"), base = linked("t/Base"), named = linked("t/Named");
		assertTrue(leaf.isSubclassOf(base));
		assertFalse(base.isSubclassOf(leaf));
		assertTrue(leaf.canAssignTo(named));
		assertFalse(base.canCastTo(leaf));
		RuntimeClass leaves = linked("[Lt/Leaf;"), bases = linked("[Lt/Base;"), ints = linked("[I"), grid = linked("[[I");
		assertTrue(leaves.canAssignTo(bases));
		assertFalse(bases.canAssignTo(leaves));
		assertFalse(ints.canAssignTo(linked("[J")));
		assertTrue(grid.canCastTo(ClassLoader.DEFAULT_LOCATION));
		assertSame(ints, ((ArrayClassRef) grid).getElementType());
		assertEquals(2, grid.getArrayDepth());
		assertSame(leaf, ((ArrayClassRef) leaves).getElementType());
		assertEquals(1, leaves.getArrayDepth());
		// Lookups are given names interned in the loader's symbol table.
		char[] id = loader.pool.symbols.intern("ID");
		// ID is declared on Named, so lookupField must search Leaf's interfaces as well as its
		// superclasses.
		assertSame(named, leaf.lookupField(id, loader.pool.symbols.intern("I"), true).owner);
		assertSame(base, leaf.findField(loader.pool.symbols.intern("stamp")).owner);
		assertSame(leaf, leaf.findDeclaredField(loader.pool.symbols.intern("x")).owner);
		// run is declared package-private on Base and inherited by Leaf.
		assertSame(base, leaf.findMethod(loader.pool.symbols.intern("run"), loader.pool.symbols.intern("()V")).owner);
	}

	@Test
	void modelsMethods() {
		RuntimeClass leaf = linked("t/Leaf"), base = linked("t/Base");
		Method mix = method(leaf, "mix");
		assertArrayEquals(new byte[] { 10, 11, 0, 3, 3 }, mix.argKinds);
		assertEquals(4, mix.argSlots);
		// The value 11 is also the kind of mix's long argument b, since mix returns long.
		assertEquals(11, mix.returnKind);
		assertEquals(1, mix.countArgs(true));
		assertTrue(method(leaf, "report").returnsVoid());
		assertFalse(method(leaf, "name").returnsVoid());
		assertEquals(2, mix.countRefs(null));
		assertEquals(3, mix.countSlots(null));
		assertEquals("Java_t_1Leaf_1report", method(leaf, "report").toNativeName("Java_".toCharArray()));
		assertEquals("AOT_t_Leaf_mix", mix.getAotName());
		assertEquals("_java_Lt_Leaf_methodoffset_mix__IJLjava_lang_Object_2_AD_J", mix.getMethodOffsetName());
		assertEquals("_java_ALt_Leaf", linked("[Lt/Leaf;").getMangledName());
		Method name = method(base, "name");
		// Base's abstract name() resolves to Leaf's implementation.
		assertSame(method(leaf, "name"), name.findOverride(leaf));
		assertTrue(Arrays.asList(method(leaf, "name").getSuperclasses()).contains(name));
		Method div = method(leaf, "div");
		assertEquals(0, div.countArgs(true));
		assertEquals(2, div.countArgs(false));
		assertTrue(div.isInExceptionRange(0));
		// The handler starts past the try range, so its first pc is not covered.
		assertFalse(div.isInExceptionRange(div.getHandlerPc(0)));
		assertSame(loader.findClass("java/lang/ArithmeticException".toCharArray()), div.getCatchType(0));
		assertEquals(4, method(leaf, "not").lookupKind(0, 0, (byte) 26)); // iload_0 of a boolean, as the LocalVariableTable says
		// a slot's sources: a source merged where none was yet is kept
		int[][][] sources = new int[1][][];
		assertTrue(mix.addSources(mix.baseIndex, new int[] { 0, 5 }, sources));
		assertTrue(mix.addSources(mix.baseIndex, new int[] { 7, 5 }, sources));
		assertArrayEquals(new int[] { 7 }, sources[0][0]);
	}

	@Test
	void reportsClassesItCannotLoad() throws Exception {
		RuntimeClass user = loader.loadClass("t/User".toCharArray(), new CompilerRequest("test"));
		LoadingError missing = assertThrows(LoadingError.class, user::link);
		assertTrue(missing.getMessage().contains("t/Gone cannot be loaded by loader app (class is referenced by the class t/User)"));
		Path bad = dir.resolve("t/Bad.class");
		// The magic is not 0xCAFEBABE. The check fails before the remaining, cut-short bytes are
		// read.
		Files.write(bad, new byte[] { 1, 2, 3, 4, 0, 0, 0, 52, 0, 0 });
		assertEquals("class t/Bad of loader app (test): bad magic number", assertThrows(BytecodeException.class,
				() -> linked("t/Bad")).getMessage());
		byte[] newer = Files.readAllBytes(dir.resolve("t/User.class"));
		// Bytes 6 and 7 hold major_version, so byte 7 is its low byte. The value 61 is above the
		// 52 maximum that the loader reads.
		newer[7] = 61;
		Files.write(bad, newer);
		assertTrue(assertThrows(BytecodeException.class, () -> linked("t/Bad")).getMessage()
				.endsWith("unsupported class file version 61 (45 to 52 are read)"));
	}

	@Test
	void classFileCutShortIsAnError() throws Exception {
		Path leaf = dir.resolve("t/Leaf.class");
		byte[] bytes = Files.readAllBytes(leaf);
		for (int length : new int[] { 30, bytes.length - 1 }) { // in the constant pool; in the last attribute
			Files.write(leaf, Arrays.copyOf(bytes, length));
			assertEquals("soar: error: class t/Leaf of loader app (class is the main class): truncated class file",
					errors(dir, "t.Leaf").trim());
		}
	}

	@Test
	void startLinksTheApplicationOrFails() {
		String classPath = dir + File.pathSeparator + "target/device";
		assertEquals(0, Main.run(new String[] { classPath, "t.Leaf", dir.resolve("t.o").toString() }));
		// User still refers to the deleted Gone, so linking fails with exit code 1.
		assertEquals(1, Main.run(new String[] { classPath, "t.User", dir.resolve("t.o").toString() }));
	}

	@Test
	void sealedRestrictedLoaderRefusesArrayClasses() {
		RestrictedType restricted = new RestrictedType("imm".toCharArray(), new Unit(), loader, loader.context);
		// Before seal, any array class can be loaded.
		assertTrue(restricted.loadClass("[I".toCharArray()) instanceof ArrayClassRef);
		restricted.seal();
		assertTrue(restricted.getOwner() instanceof Seal);
		// After seal, an array of a class type is refused. An array of a primitive type and a
		// plain class still load.
		assertThrows(LoadingError.class, () -> restricted.loadClass("[Lt/Leaf;".toCharArray()));
		assertNotNull(restricted.loadClass("[I".toCharArray()));
		assertNotNull(restricted.loadClass("t/Leaf".toCharArray()));
		assertEquals("java/lang", new String(restricted.getPackageOf("[Ljava/lang/String;".toCharArray())));
	}
}
