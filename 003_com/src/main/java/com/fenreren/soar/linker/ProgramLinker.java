package com.fenreren.soar.linker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;

import com.base.util.SymbolTable;
import com.fenreren.soar.immutables.CodeLinker;
import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.ExceptionHandler;
import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.RestrictedType;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.bytecode.Unit;
import com.fenreren.soar.codegen.CodeEncoder;
import com.fenreren.soar.codegen.FlowFrame;
import com.fenreren.soar.codegen.FlowLink;
import com.fenreren.soar.core.Session;
import com.fenreren.soar.errors.ErrorList;
import com.fenreren.soar.generator.layout.InfoTable;
import com.fenreren.soar.generator.pool.ConstantPool;
import com.fenreren.soar.generator.writer.ClassFileWriter;
import com.fenreren.soar.generator.writer.GenerationContext;
import com.fenreren.soar.immutables.model.node.Entry;
import com.fenreren.soar.immutables.DocumentContext;
import com.fenreren.soar.immutables.ImmutableDocument;
import com.fenreren.soar.immutables.ImmutablesBuilder;
import com.fenreren.soar.linker.options.LinkOptions;
import com.fenreren.soar.linker.reloc.BytecodeWriter;
import com.fenreren.soar.linker.reloc.RelocationWriter;
import com.fenreren.soar.model.ClassModel;
import com.fenreren.xml.XmlParser;
import com.fenreren.soar.runtime.RuntimeContext;

import ist.generic.error.AbortException;
import ist.linker.image.Section;
import ist.microjvm.IndexCounter;
import ist.objectfile.model.Symbol;

/**
 * Links a program's sections into one ELF object file: the class descriptors of its types, the immutables read from their
 * XML files (a data file, or a *.immutables.list naming data files beside it, one a line).
 */
public class ProgramLinker {

	public final Session session;
	/** The errors of the inputs, once a step is aborted. */
	public ErrorList errors = new ErrorList();
	private final ClassLoader loader;
	private final ElfWriter elf;
	/** The string constants the code refers to: {@link #linkDocuments} makes them entries of the immutables. */
	private final List<com.fenreren.soar.bytecode.Symbol> strings = new ArrayList<com.fenreren.soar.bytecode.Symbol>();
	/** The code, where {@link #linkClasses} puts the class symbols; the immutables, which {@link #write} adds last. */
	private Section text, immutables;

	public ProgramLinker(ClassLoader loader, ByteOrder order) {
		this.loader = loader;
		this.session = new Session(order);
		this.elf = new ElfWriter(order);
	}

	/**
	 * Reads the immutables files with the XML parser, which tracks each node's place, and links them.
	 *
	 * @throws AbortException when an input has errors (listed in {@link #errors})
	 */
	public void linkImmutables(List<File> files) throws IOException {
		List<Document> documents = new ArrayList<Document>();
		XmlParser parser = new XmlParser(errors);
		// Nodes then carry their SourceInfo, so errors can be reported at their place.
		parser.setSourceId(DocumentContext.TRACKING_ID);
		for (File file : dataFiles(files)) {
			try (InputStream in = new FileInputStream(file)) {
				documents.add(parser.parse(file.getPath(), in));
			}
		}
		// Checked only after every file is parsed, so the errors of all files are listed.
		if (errors.hasErrors()) {
			throw new AbortException();
		}
		linkDocuments(documents);
	}

	/**
	 * Links the immutables of XML documents and the string constants of the code into the section ".immutables";
	 * a node is located by the SourceInfo the XML parser tracks on it ({@link DocumentContext#TRACKING_ID}). The
	 * types they name are loaded by the program's loader, for {@link #linkClasses}.
	 *
	 * @throws AbortException when a document has errors (listed in {@link #errors})
	 */
	public void linkDocuments(List<Document> documents) {
		// The immutables' types are loaded in a scope of their own, then loaded again by the
		// program's loader at the end.
		RestrictedType types = new RestrictedType("immutables".toCharArray(), new Unit(), loader, loader.context);
		DocumentContext context = new DocumentContext(new RuntimeContext(types));
		// From here on, errors follows the context's list, so reports made while building land in
		// it.
		errors = context.errors;
		List<ImmutableDocument> read = new ArrayList<ImmutableDocument>();
		for (Document document : documents) {
			ImmutableDocument immutables = new ImmutableDocument(context, null, document);
			// Every document's types are read before any objects are created. An error in any
			// document stops the link before objects are made.
			immutables.populateAllTypes(new HashSet<char[]>());
			read.add(immutables);
		}
		if (errors.hasErrors()) {
			throw new AbortException();
		}
		for (ImmutableDocument document : read) {
			document.createImmutableObjects();
		}
		ImmutablesBuilder builder = new ImmutablesBuilder(context);
		// Only the strings collected by earlier linkCode calls become entries.
		for (com.fenreren.soar.bytecode.Symbol string : strings) {
			builder.addString(RelocationWriter.nameOf(string), new String(string.text));
		}
		// The model has to be set before CodeLinker links the session.
		session.setImmutablesModel(builder.build(read));
		CodeLinker linker = new CodeLinker(session, new LinkOptions(), new LinkContext(".immutables"));
		Section section = linker.link();
		for (Map.Entry<String, Entry> alias : builder.aliases.entrySet()) {
			Symbol symbol = linker.relocations.targetOf(alias.getValue()).symbol;
			// Copies the target's type, value and size, so both names cover the same bytes.
			section.symbols.add(new Symbol(alias.getKey(), symbol.type, symbol.value, symbol.size, section));
		}
		for (RuntimeClass c : types.getClasses()) {
			// Loaded again by the program loader so that linkClasses includes them.
			loader.loadClass(c.name);
		}
		// Added to the file only in write, after every other section.
		immutables = section;
	}

	/**
	 * Writes the generated code into the section ".text": a function symbol per method over its code
	 * ({@code frame.codeStart} to {@code frame.codeEnd}) and the relocations of the reference words the encoder
	 * wrote; {@link #linkClasses} adds the class symbols.
	 */
	public void linkCode(CodeEncoder code, RuntimeClass[] classes) {
		BytecodeWriter relocations = new BytecodeWriter(session);
		// positions and targets are parallel lists; a null target writes no relocation.
		for (int i = 0; i < code.positions.size(); i++) {
			int position = code.positions.get(i);
			Object target = code.targets.get(i);
			if (target instanceof RuntimeClass) {
				relocations.relocateClassReference(position, (RuntimeClass) target);
			} else if (target instanceof Method) {
				relocations.relocateMethodReference(position, (Method) target);
			} else if (target != null) {
				relocations.relocateTarget(position, relocations.targetOf(target));
			}
		}
		// Symbols reached by the relocations are kept for linkDocuments to make string entries of.
		for (Object target : relocations.objects) {
			if (target instanceof com.fenreren.soar.bytecode.Symbol) {
				strings.add((com.fenreren.soar.bytecode.Symbol) target);
			}
		}
		Section section = new Section(".text", code.writer.toByteArray());
		for (RuntimeClass c : classes) {
			for (Method m : c.methods) {
				// Methods without generated code get no symbol.
				if (m.frame != null) {
					// Sized codeEnd - codeStart: code from 0x40 to 0x70 gives a 0x30-byte symbol
					// at 0x40.
					relocations.defineSymbol(relocations.createSymbol(Symbol.FUNC, 0, m.frame.codeEnd - m.frame.codeStart, section),
							relocations.targetOf(m), m.frame.codeStart);
				}
			}
		}
		elf.add(section);
		text = section;
	}

	/**
	 * Writes the class descriptors of the program's types into the section ".soar.classes" (symbol
	 * {@code _java_classes}), every type and member included, and a function symbol per type in the code, over the
	 * code of its methods (empty where it has none): the types loaded by then (by the code, the immutables, the
	 * descriptors) in loading order, the order of the code.
	 */
	public void linkClasses(File output) {
		SymbolTable symbols = loader.pool.symbols;
		// Set before linkAll, so both are loaded and linked with the rest.
		ClassLoader.STRING_CLASS = loader.loadClass(symbols.intern("java/lang/String"));
		ClassLoader.ARRAY_CLASS = loader.loadClass(symbols.intern("[Ljava/lang/Object;"));
		RuntimeClass[] classes = loader.linkAll();
		BytecodeWriter relocations = new BytecodeWriter(session);
		int end = 0;
		for (RuntimeClass c : classes) {
			// A class's code runs from the previous class's end to the codeEnd of its last method
			// with code. Example: ends of 0x80 and then 0xC0 give a symbol at 0x80 of size 0x40; a
			// class without code gets size 0.
			int start = end;
			c.included = true;
			for (Method m : c.methods) {
				m.included = true;
				// -1 marks a method without code.
				m.codeStart = m.frame == null ? -1 : m.frame.codeStart;
				end = m.frame == null ? end : m.frame.codeEnd;
			}
			// text is set by linkCode, so linkCode has to run first.
			relocations.defineSymbol(relocations.createSymbol(Symbol.FUNC, 0, end - start, text), relocations.targetOf(c), start);
			for (FieldInfo[] fields : c.fieldGroups()) {
				for (FieldInfo f : fields) {
					f.included = true;
				}
			}
		}
		InfoTable infos = new InfoTable(classes);
		ConstantPool pool = new ConstantPool(".soar.classes", "_java_classes", null);
		ClassFileWriter writer = new ClassFileWriter(new ClassModel(loader, output, infos),
				new GenerationContext(new IndexCounter(), pool, infos));
		for (RuntimeClass c : classes) {
			for (Method m : c.methods) {
				m.handlers = m.frame == null ? null : areasOf(m.frame);
				writer.computeHandlers(m);
			}
		}
		writer.generate();
		// The writer's pool holds the sections to add to the file.
		for (Section section : pool.stored) {
			elf.add(section);
		}
	}

	/**
	 * The exception areas of a method's generated code, by the bytecode pc they start at: from each start or end of
	 * the blocks a link covers (at the block's code offset) up to the next one, the code offsets (from the method's
	 * start) of the handlers of the links covering it (none past the last), the class id the first one catches
	 * (-1: any). {@link ClassFileWriter#computeHandlers} moves an area's start to an instruction of its pcs placed
	 * before it.
	 */
	private static ExceptionHandler[] areasOf(FlowFrame frame) {
		TreeMap<Integer, Integer> starts = new TreeMap<Integer, Integer>();
		for (FlowLink link : frame.links) {
			// Keyed by pc in ascending order; if two blocks share a start pc, the address put last
			// is kept.
			starts.put(link.from.startIndex, link.from.address);
			starts.put(link.to.startIndex, link.to.address);
		}
		List<ExceptionHandler> areas = new ArrayList<ExceptionHandler>();
		for (int pc : starts.keySet()) {
			List<Integer> targets = new ArrayList<Integer>();
			int type = -1;
			for (FlowLink link : frame.links) {
				// Half-open: a link covers pcs from its from block up to, but not including, its
				// to block.
				if (link.from.startIndex <= pc && pc < link.to.startIndex) {
					// The type is that of the first covering link, or stays -1 when that link's
					// type is null.
					type = !targets.isEmpty() || link.type == null ? type : link.type.getId();
					// Relative to the method: a handler at 0x120 in code starting at 0x100 gives
					// 0x20.
					targets.add(link.via.address - frame.codeStart);
				}
			}
			areas.add(new ExceptionHandler(pc, starts.get(pc), type, targets.stream().mapToInt(Integer::intValue).toArray()));
		}
		return areas.toArray(new ExceptionHandler[0]);
	}

	private static List<File> dataFiles(List<File> files) throws IOException {
		List<File> result = new ArrayList<File>();
		for (File file : files) {
			// Only files ending in ".list" are lists; a list line that names another list is taken
			// as a data file.
			if (!file.getName().endsWith(".list")) {
				result.add(file);
				continue;
			}
			for (String line : Files.readAllLines(file.toPath())) {
				if (!line.trim().isEmpty()) {
					// Trimmed, blank lines skipped, and resolved against the list's own directory.
					result.add(new File(file.getParentFile(), line.trim()));
				}
			}
		}
		return result;
	}

	public ClassLoader loader() {
		return loader;
	}

	public void write(String file) throws IOException {
		// The immutables section is always the last one added.
		if (immutables != null) {
			elf.add(immutables);
		}
		elf.write(file);
	}
}
