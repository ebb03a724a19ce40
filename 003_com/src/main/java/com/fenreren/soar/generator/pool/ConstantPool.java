package com.fenreren.soar.generator.pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenreren.soar.linker.reloc.RelocationWriter;

import ist.linker.image.Section;
import ist.objectfile.model.Symbol;

/**
 * The symbols the class descriptors refer to: their own (defined at the start of their section), the
 * descriptors they extend (none when null), and the classes and members, by their mangled names. The words
 * patched with a symbol become relocations of the section once it is stored.
 */
public class ConstantPool {

	private final String name;
	private final String symbolName;
	private final String superName;
	private final Map<String, Symbol> symbols = new HashMap<String, Symbol>();
	private final List<Integer> offsets = new ArrayList<Integer>();
	private final List<Symbol> patches = new ArrayList<Symbol>();
	private Symbol thisSymbol;
	/** The sections stored, in order. */
	public final List<Section> stored = new ArrayList<Section>();

	/**
	 * @param name the name of the sections stored
	 * @param symbolName the name of the symbol of their start
	 * @param superName the symbol of the descriptors they extend, or null
	 */
	public ConstantPool(String name, String symbolName, String superName) {
		this.name = name;
		this.symbolName = symbolName;
		this.superName = superName;
	}

	public Section toResult(byte[] bytes) {
		Section section = new Section(name, bytes);
		thisSymbol = new Symbol(symbolName, Symbol.OBJECT, 0, 0, section);
		section.symbols.add(thisSymbol);
		return section;
	}

	public Symbol getThisIndex() {
		return thisSymbol;
	}

	public Symbol getSuperIndex() {
		return superName == null ? null : indexOf(superName);
	}

	public Symbol indexOf(Object object) {
		return symbols.computeIfAbsent(RelocationWriter.nameOf(object), n -> new Symbol(n, Symbol.NOTYPE, 0, 0, null));
	}

	public void patch(int offset, Symbol symbol) {
		if (symbol != null) {
			offsets.add(offset);
			patches.add(symbol);
		}
	}

	public void store(Section section) {
		thisSymbol.size = section.store.length;
		for (int i = 0; i < offsets.size(); i++) {
			section.relocate(offsets.get(i), patches.get(i));
		}
		offsets.clear();
		patches.clear();
		stored.add(section);
	}
}
