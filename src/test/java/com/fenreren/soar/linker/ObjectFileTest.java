package com.fenreren.soar.linker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;


import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.fenreren.soar.Main;
import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.ClassLoaderTest;
import com.fenreren.soar.bytecode.CompilerRequest;
import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.codegen.CodeWriter;
import com.fenreren.soar.context.Context;
import com.fenreren.soar.emit.CodeBuffer;
import com.fenreren.soar.generator.layout.InfoTable;
import com.fenreren.soar.generator.pool.ConstantPool;
import com.fenreren.soar.generator.writer.ClassFileWriter;
import com.fenreren.soar.generator.writer.GenerationContext;
import com.fenreren.soar.immutables.DocumentContext;
import com.fenreren.soar.linker.reloc.BytecodeWriter;
import com.fenreren.soar.model.ClassModel;
import com.fenreren.soar.errors.ErrorList;
import com.fenreren.xml.XmlParser;

import ist.generic.error.AbortException;
import ist.linker.image.Section;
import ist.objectfile.model.Symbol;
import ist.microjvm.IndexCounter;

/** Links applications compiled at -source 8 against the device library into ELF objects that readelf reads. */
class ObjectFileTest {

	/**
	 * Point's constructor touches the static count, so <init> refers to a static field.
	 * "hi".length() makes a string immutable. Shape's symbol covers no code.
	 */
	static final String[] SOURCES = {
		"p/Point.java", "package p; public class Point { int x; int y; static int count;"
			+ " Point(int x, int y) { this.x = x; this.y = y; count++; } int sum() { return x + y; } }",
		"p/Segment.java", "package p; public class Segment { Point from, to; String label, name; Object kind, next; }",
		"p/Shape.java", "package p; public interface Shape { int area(); }",
		"p/App.java", "package p; public class App implements Shape { public int area() { return 1; }"
			+ " public static void main(String[] a) { new Point(1, 2).sum(); \"hi\".length(); } }",
	};

	@TempDir
	Path dir;
	String classPath;

	@BeforeEach
	void compile() throws Exception {
		ClassLoaderTest.compile(dir, SOURCES);
		classPath = dir + File.pathSeparator + "target/device";
	}

	static String readelf(String option, Path file) throws Exception {
		// Merging stderr lets the "readelf:" check catch warnings. All output is read before
		// waitFor so that a full pipe cannot stall the process.
		Process p = new ProcessBuilder("readelf", option, "-W", file.toString()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		assertFalse(out.contains("readelf:"), out);
		return out;
	}

	/** A DOM whose nodes carry their SourceInfo, parsed as Main reads an immutables file. */
	static Document tracked(String name, String xml) throws Exception {
		XmlParser parser = new XmlParser(new ErrorList());
		// The tracking id makes nodes carry their source position, which the file:line error
		// messages need.
		parser.setSourceId(DocumentContext.TRACKING_ID);
		return parser.parse(name, xml.toCharArray());
	}

	ProgramLinker linker() {
		ClassLoader loader = new ClassLoader("app".toCharArray(), new Context(new File[] { dir.toFile(), new File("target/device") }, true));
		loader.initStatics();
		loader.loadClass("p/Segment".toCharArray(), new CompilerRequest("test")).link();
		return new ProgramLinker(loader, ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	void applicationBecomesAnObjectFileWithItsCodeAndClassDescriptors() throws Exception {
		Path out = dir.resolve("app.o");
		assertEquals(0, Main.run(new String[] { classPath, "p.App", out.toString() }));
		String sections = readelf("-S", out);
		// The regex fixes the section order: .text must be section 1.
		assertTrue(sections.matches("(?s).*\\[ 1\\] \\.text .*\\.soar\\.classes .*\\.rel\\.text .*\\.rel\\.soar\\.classes .*"), sections);
		String symbols = readelf("-s", out);
		// Part 0 holds the relocations of .text, before the .rel.soar.classes header. Part 1 holds
		// those of the class descriptors.
		String[] relocations = readelf("-r", out).split("'.rel.soar.classes'");
		// a symbol per method and class over its code (empty for an interface), which the class descriptors refer to
		for (String name : new String[] { "_java_Lp_App", "_java_Lp_Point", "_java_Lp_Shape",
				"_java_Lp_App_main___ALjava_lang_String_2_V", "_java_Lp_Point_sum___I" }) {
			assertTrue(symbols.matches("(?s).* FUNC +GLOBAL DEFAULT +1 " + name + "\n.*"), name + "\n" + symbols);
			assertTrue(relocations[1].contains(" " + name + "\n"), name + "\n" + relocations[1]);
		}
		// Section 2 is .soar.classes and section 3 holds the immutables.
		assertTrue(symbols.matches("(?s).*GLOBAL DEFAULT +2 _java_classes\n.*"), symbols);
		// the code's strings become immutables
		assertTrue(symbols.matches("(?s).*OBJECT +GLOBAL DEFAULT +3 _java_string_hi\n.*"), symbols);
		// main's code refers to the class it creates, the constructor and the methods it calls, a string; <init> to a
		// static field
		for (String name : new String[] { "_java_Lp_Point", "_java_Lp_Point__4init_5__II_V", "_java_Lp_Point_sum___I",
				"_java_string_hi", "_java_Ljava_lang_String_length___I", "_java_Lp_Point_count__I" }) {
			assertTrue(relocations[0].contains(" " + name + "\n"), name + "\n" + relocations[0]);
		}
		// an abstract method has no code to refer to
		assertFalse(relocations[1].contains("_java_Lp_Shape_area___I"), relocations[1]);
	}

	@Test
	void descriptorsGiveTheObjectTypeCodeToTheMethodsOfJavaLangObjectAlone() throws Exception {
		assertEquals(0, Main.run(new String[] { classPath, "p.App", dir.resolve("app.o").toString() }));
		// a method's verification type is the type code of its class
		RuntimeClass runtimeException = ClassLoader.OBJECT_CLASS;
		assertEquals(0x73, ClassFileWriter.getTypeCode(ClassLoader.DEFAULT_LOCATION));
		for (RuntimeClass c : new RuntimeClass[] { ClassLoader.THROW_ERROR, runtimeException.superClass, runtimeException }) {
			assertEquals(0x4C, ClassFileWriter.getTypeCode(c), new String(c.name));
		}
	}

	@Test
	void typesLoadedByTheCodeOrNamedOnlyByTheImmutablesHaveDescriptorsAndSymbols() throws Exception {
		ClassLoaderTest.compile(dir, "p/Late.java", "package p; public class Late { public static void main(String[] a) { long[] l = new long[4]; } }");
		// p.Segment and float[] are named only by the immutables. long[] is loaded only by the
		// code.
		Path data = Files.writeString(dir.resolve("f.data"), "<immutables><object id='s' type='p.Segment'/>"
				+ "<array id='f' type='float[]'><elem value='1.5'/></array></immutables>");
		Path out = dir.resolve("late.o");
		// A data file goes between the main class and the output path.
		assertEquals(0, Main.run(new String[] { classPath, "p.Late", data.toString(), out.toString() }));
		String symbols = readelf("-s", out);
		// The split keeps only the descriptor relocations, between the two section headers.
		String descriptors = readelf("-r", out).split("'.rel.soar.classes'")[1].split("'.rel.immutables'")[0];
		for (String name : new String[] { "_java_AJ", "_java_Lp_Segment", "_java_AF" }) {
			assertTrue(symbols.matches("(?s).* FUNC +GLOBAL DEFAULT +1 " + name + "\n.*"), name + "\n" + symbols);
			assertTrue(descriptors.contains(" " + name + "\n"), name + "\n" + descriptors);
		}
	}

	@Test
	void callsAndClassReferencesOfCodeLeaveRelocations() throws Exception {
		ProgramLinker linker = linker();
		RuntimeClass point = linker.loader().loadClass("p/Point".toCharArray());
		point.link();
		BytecodeWriter relocations = new BytecodeWriter(linker.session);
		CodeWriter code = new CodeWriter(new CodeBuffer(16, false), new com.fenreren.soar.emit.context.Context(point, null));
		// Opcode 209 is at byte 0, so the method's reference word sits at 1 to 4. Opcode 133 is at
		// 5, so the class word sits at 6 to 9. That gives relocations at 1 and 6 over a 10-byte
		// section.
		code.writeByte((byte) 209);
		relocations.emitMethodReference(code, ClassLoaderTest.method(point, "sum"));
		code.writeByte((byte) 133);
		relocations.emitClassReference(code, point);
		Section section = new Section(".text", code.toByteArray());
		relocations.defineSymbol(relocations.createSymbol(Symbol.FUNC, 0, 10, section), relocations.targetOf(point), 0);
		ElfWriter elf = new ElfWriter(ByteOrder.LITTLE_ENDIAN);
		elf.add(section);
		Path out = dir.resolve("code.o");
		elf.write(out.toString());
		String relocationsRead = readelf("-r", out);
		assertTrue(relocationsRead.matches("(?s).*00000001 .*R_ARM_ABS32 +00000000 +_java_Lp_Point_sum___I\n"
				+ "00000006 .*R_ARM_ABS32 +00000000 +_java_Lp_Point\n.*"), relocationsRead);
		assertTrue(readelf("-s", out).matches("(?s).*10 FUNC +GLOBAL DEFAULT +1 _java_Lp_Point\n.*"));
	}

	@Test
	void recordSizesAreChecked() {
		ProgramLinker linker = linker();
		RuntimeClass[] classes = linker.loader().getClasses();
		for (RuntimeClass c : classes) {
			c.link();
		}
		InfoTable infos = new InfoTable(classes);
		ClassFileWriter writer = new ClassFileWriter(new ClassModel(linker.loader(), new File("x.o"), infos),
				new GenerationContext(new IndexCounter(), new ConstantPool(".c", "c", null), infos)) {
			@Override
			public int extraSize(RuntimeClass c) {
				// An extra size of 2 for every class must fail the record size check, which
				// generate reports as internal error 30.
				return 2;
			}
		};
		assertEquals("internal error 30", assertThrows(RuntimeException.class, writer::generate).getMessage());
	}

	@Test
	void immutablesBecomeEntriesWithSymbolsAndRelocatedReferences() throws Exception {
		ProgramLinker linker = linker();
		// far is imported in a.data and defined in b.data. start aliases origin, and hidden is
		// private.
		linker.linkDocuments(Arrays.asList(tracked("a.data", "<immutables>\n"
				+ "<object id='origin' type='p.Point'><field name='x' value='3'/><field name='y' value='-4'/></object>\n"
				+ "<object id='seg' type='p.Segment'><refField name='from' ref='start'/><refField name='to' ref='far'/>"
				+ "<refField name='label' ref='title'/><field name='name' value='inline'/>"
				+ "<refField name='kind' ref='pointClass'/><refField name='next' ref='nothing'/></object>\n"
				+ "<array id='values' type='int[]'><elem value='7'/><elem value='0x10'/></array>\n"
				+ "<array id='points' type='p.Point[]' length='2'><ref ref='hidden'/><ref ref='far'/></array>\n"
				+ "<object id='hidden' type='p.Point' private='true'/>\n"
				+ "<string id='title' value='hi'/><class id='pointClass' type='p.Point'/><null id='nothing'/>\n"
				+ "<importObject id='far'/><objectAlias id='start' object='origin'/></immutables>"),
				tracked("b.data", "<immutables><object id='far' type='p.Point'/></immutables>")));
		Path out = dir.resolve("imm.o");
		linker.write(out.toString());
		String symbols = readelf("-s", out);
		// The alias start gets a global symbol of its own, and far gets one from b.data.
		for (String name : new String[] { "origin", "start", "seg", "values", "points", "title", "far" }) {
			assertTrue(symbols.matches("(?s).*OBJECT +GLOBAL DEFAULT +1 " + name + "\n.*"), name + "\n" + symbols);
		}
		String relocations = readelf("-r", out);
		for (String name : new String[] { "origin", "far", "title", "_java_Lp_Point", "_java_Lp_Segment", "_java_AI",
				"_java_ALp_Point", "_java_classifiers" }) {
			assertTrue(relocations.contains(" " + name + "\n"), name + "\n" + relocations);
		}
		// the private object is emitted only as the array's element, under a private label
		assertFalse(symbols.contains("hidden"), symbols);
		assertTrue(symbols.matches("(?s).*OBJECT +LOCAL +DEFAULT +1 \\$.*"), symbols);
	}

	@Test
	void unresolvedReferencesAndUnknownTypesAreReportedWithFileAndLine() throws Exception {
		ProgramLinker linker = linker();
		assertThrows(AbortException.class, () -> linker.linkDocuments(Arrays.asList(tracked("c.data",
				"<immutables>\n<object id='s' type='p.Segment'>\n<refField name='from' ref='missing'/></object>"
				+ "<importObject id='nowhere'/></immutables>"))));
		assertEquals(Arrays.asList("c.data:3: unresolved reference missing", "c.data:3: unresolved reference nowhere"),
				linker.errors.messages);
		assertThrows(AbortException.class, () -> linker.linkDocuments(Arrays.asList(tracked("d.data",
				"<immutables>\n\n<object id='o' type='p.Nope'/></immutables>"))));
		assertEquals(Arrays.asList("d.data:3: unknown type p.Nope"), linker.errors.messages);
	}

	@Test
	void errorsEndWithExitCodeOne() throws Exception {
		Path data = Files.writeString(dir.resolve("e.data"), "<immutables><object id='o' type='p.Nope'/></immutables>");
		// Each call fails with exit code 1: a missing main class, an unknown type in the data, and
		// an output path that is a directory.
		assertEquals(1, Main.run(new String[] { classPath, "p.Missing", dir.resolve("m.o").toString() }));
		assertEquals(1, Main.run(new String[] { classPath, "p.App", data.toString(), dir.resolve("n.o").toString() }));
		assertEquals(1, Main.run(new String[] { classPath, "p.App", dir.toString() }));
	}

	@Test
	void publicAliasOfAnotherDocumentNamesAPrivateEntryOfItsOwn() throws Exception {
		ProgramLinker linker = linker();
		// corner is used in c.data but defined in d.data as an alias of the private inner. Only
		// corner gets a symbol.
		linker.linkDocuments(Arrays.asList(tracked("c.data", "<immutables><array id='ends' type='p.Point[]'><ref ref='corner'/></array></immutables>"),
				tracked("d.data", "<immutables><object id='inner' type='p.Point' private='true'/><objectAlias id='corner' object='inner'/></immutables>")));
		Path out = dir.resolve("alias.o");
		linker.write(out.toString());
		String symbols = readelf("-s", out);
		assertTrue(symbols.matches("(?s).*OBJECT +GLOBAL DEFAULT +1 corner\n.*"), symbols);
		assertFalse(symbols.contains("inner"), symbols);
	}

	@Test
	void descriptorsGiveTheOutputNumberAndCharFieldsAsChar() throws Exception {
		ClassLoaderTest.compile(dir, "p/Glyph.java", "package p; public class Glyph { char code; short width; }");
		ProgramLinker linker = linker();
		RuntimeClass glyph = linker.loader().loadClass("p/Glyph".toCharArray());
		RuntimeClass[] classes = linker.loader().linkAll();
		for (FieldInfo f : glyph.fields) {
			f.included = true;
		}
		InfoTable infos = new InfoTable(classes);
		ClassFileWriter writer = new ClassFileWriter(new ClassModel(linker.loader(), new File("font12.o"), infos),
				new GenerationContext(new IndexCounter(), new ConstantPool(".c", "c", null), infos));
		writer.generate();
		// the header: the stamp, two symbols, the index, then the number the output's name holds
		assertEquals(12, java.nio.ByteBuffer.wrap(writer.output.toByteArray(), 20, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		// a field's record: its name and descriptor (length, then the characters), offset, index, type code
		String records = new String(writer.output.toByteArray(), StandardCharsets.ISO_8859_1);
		// The type code follows the name, the 4-byte descriptor length, the 1-character descriptor
		// and 8 bytes of offset and index. That is 4+4+1+8 = 17 bytes past "code" and 5+4+1+8 = 18
		// past "width".
		int code = records.indexOf("code\1\0\0\0C"), width = records.indexOf("width\1\0\0\0S");
		assertEquals('C', records.charAt(code + 4 + 4 + 1 + 8));
		assertEquals('S', records.charAt(width + 5 + 4 + 1 + 8));
	}
}
