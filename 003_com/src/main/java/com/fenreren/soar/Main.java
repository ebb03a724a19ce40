package com.fenreren.soar;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.CompilerRequest;
import com.fenreren.soar.bytecode.ConstantFolder;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.MethodTranslator;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.backend.frame.StackMap;
import com.fenreren.soar.codegen.ArmCodeGenerator;
import com.fenreren.soar.codegen.CodeEncoder;
import com.fenreren.soar.codegen.CodeWriter;
import com.fenreren.soar.compiler.CompilationContext;
import com.fenreren.soar.emit.CodeBuffer;
import com.fenreren.soar.errors.BytecodeException;
import com.fenreren.soar.errors.InterfaceExpected;
import com.fenreren.soar.errors.LoadingError;
import com.fenreren.soar.errors.TranslationException;
import com.fenreren.soar.ir.IRPrinter;
import com.fenreren.soar.ir.TreeDumper;
import com.fenreren.soar.tools.DumpFilter;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.soar.linker.ProgramLinker;

import ist.generic.error.AbortException;

import ist.microjvm.TargetFeatures;

/**
 * Starts soar: {@code Main <class path> <main class> [<immutables file>...] <output file>}. The class path
 * lists the application folders or jars, then the device library. Loads the main class and links it with every
 * class its constant pools name, and lists them; translates their methods to IR (with constant folding when
 * the compilation optimises) and dumps the IR of the methods that {@link DumpFilter} matches (system
 * property {@code soar.dump}); generates the code of every translated method, one after the other; reads the
 * immutables files (data files, or *.immutables.list files naming them) and writes the ELF object file of the
 * linked sections.
 */
public class Main {

	public static void main(String[] args) {
		System.exit(run(args));
	}

	/** @return the exit code: 0, 1 for a compiler error, 2 for a bad command line */
	public static int run(String[] args) {
		// Class path, main class and output file are required; immutables files are the optional
		// arguments between the last two.
		if (args.length < 3) {
			System.err.println("usage: Main <class path> <main class> [<immutables file>...] <output file>");
			return 2;
		}
		// File.pathSeparator is the platform's list separator, so "app:lib.jar" on a Unix system
		// gives two entries, searched in that order.
		String[] entries = args[0].split(File.pathSeparator);
		File[] classPath = new File[entries.length];
		for (int i = 0; i < entries.length; i++) {
			classPath[i] = new File(entries[i]);
		}
		CompilationContext context = new CompilationContext(classPath, true, new CompilationContext.Target(new TargetFeatures()));
		ClassLoader loader = new ClassLoader("app".toCharArray(), context);
		ProgramLinker linker = new ProgramLinker(loader, ByteOrder.LITTLE_ENDIAN);
		try {
			loader.initStatics();
			// The loader takes internal names, so a main class given as com.x.Main is loaded as
			// com/x/Main.
			loader.loadClass(args[1].replace('.', '/').toCharArray(), new CompilerRequest("class is the main class"));
			// Linking loads the classes the constant pools name, so the list holds everything
			// reachable from the main class and the classes initStatics loaded.
			RuntimeClass[] classes = loader.linkAll();
			for (RuntimeClass c : classes) {
				System.out.println(c + (c.isInterface() ? " interface" : c.isPrimitive() ? " array" : " class") + ", "
						+ c.fieldSlots + " field slots, " + c.methods.length + " methods");
			}
			System.out.println(classes.length + " classes linked");
			ArmCodeGenerator generator = new ArmCodeGenerator(new StackMap(), context, context.isKeepDebug());
			CodeEncoder code = new CodeEncoder(new CodeWriter(new CodeBuffer(1024, context.isBigEndian()),
					new com.fenreren.soar.emit.context.Context(null, null)), false);
			MethodTranslator translator = context.isOptimizing() ? new ConstantFolder(context) : new MethodTranslator(context);
			int translated = 0;
			for (RuntimeClass c : classes) {
				for (Method m : c.methods) {
					m.resolveCode();
				}
				translator.translateClass(c);
				for (Method m : c.methods) {
					// Methods the translator left without a graph are not counted, dumped or given
					// code.
					translated += m.graph != null ? 1 : 0;
					if (m.graph != null && DumpFilter.matches(m.toString())) {
						IRPrinter printer = new IRPrinter();
						m.graph.accept(printer);
						TreeDumper dumper = new TreeDumper();
						m.graph.accept(dumper);
						System.out.println(m + " " + m.graph + printer + dumper);
					}
				}
			}
			// Code is generated only after every class is translated, in the same class and method
			// order, which is the order of the code section.
			for (RuntimeClass c : classes) {
				for (Method m : c.methods) {
					if (m.graph != null) {
						m.frame = generator.generate(m.graph);
						code.append(m.frame);
					}
				}
			}
			System.out.println(translated + " methods translated, " + code.writer.position + " bytes of code, "
					+ code.positions.size() + " references");
			List<File> immutables = new ArrayList<File>();
			// With exactly three arguments this loop adds nothing and the immutables list is
			// empty.
			for (int i = 2; i < args.length - 1; i++) {
				immutables.add(new File(args[i]));
			}
			linker.linkCode(code, classes);
			linker.linkImmutables(immutables);
			linker.linkClasses(new File(args[args.length - 1]));
			linker.write(args[args.length - 1]);
			return 0;
		} catch (LoadingError | BytecodeException | InterfaceExpected | TranslationException | IOException
				| UnsupportedOperation e) {
			System.err.println("soar: error: " + e.getMessage());
			return 1;
		} catch (AbortException e) {
			for (String message : linker.errors.messages) {
				System.err.println("soar: error: " + message);
			}
			return 1;
		}
	}
}
