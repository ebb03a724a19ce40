package ist.linker.image;

import java.util.ArrayList;
import java.util.List;

import ist.objectfile.model.RelocationTarget;
import ist.objectfile.model.Symbol;

/**
 * A section of the object file: its bytes, the symbols defined in it and the relocations of its 4-byte words.
 */
public class Section {

	public String name;
	public byte[] store;
	public final List<Symbol> symbols = new ArrayList<Symbol>();
	/**
	 * These two lists run in parallel, with entry i of one going with entry i of the other. The
	 * relocate method keeps their lengths equal.
	 */
	public final List<Integer> relocationOffsets = new ArrayList<Integer>();
	public final List<RelocationTarget> relocationTargets = new ArrayList<RelocationTarget>();

	public Section(String name, byte[] store) {
		this.name = name;
		this.store = store;
	}

	public void relocate(int offset, RelocationTarget target) {
		relocationOffsets.add(offset);
		relocationTargets.add(target);
	}

	/** Copies a section's bytes at an offset of this one, with its symbols and relocations. */
	public void append(Section from, int at) {
		// The store grows only when needed, and the gap before at is zero-filled. A smaller at
		// overwrites existing bytes.
		if (store.length < at + from.store.length) {
			store = java.util.Arrays.copyOf(store, at + from.store.length);
		}
		System.arraycopy(from.store, 0, store, at, from.store.length);
		for (Symbol s : from.symbols) {
			// Symbols are moved, not copied. A value of 0x10 appended at 0x100 becomes 0x110.
			s.section = this;
			s.value += at;
			symbols.add(s);
		}
		for (int i = 0; i < from.relocationOffsets.size(); i++) {
			relocate(from.relocationOffsets.get(i) + at, from.relocationTargets.get(i));
		}
	}
}
