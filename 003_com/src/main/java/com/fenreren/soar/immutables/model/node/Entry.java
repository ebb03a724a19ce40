package com.fenreren.soar.immutables.model.node;

import com.classfile.core.model.types.TypeDescriptor;
import com.fenreren.soar.immutables.CodeEmitter;
import com.fenreren.soar.immutables.CodeLinker;
import com.fenreren.soar.linker.OutputBuffer;
import com.fenreren.soar.linker.reloc.RelocationWriter;

/**
 * A labelled object or array of the immutables section; labels starting with '$' are private.
 */
public abstract class Entry extends Element {

	public static final int ARRAY = 1, EMPTY = 3;

	public char[] label;
	/** ARRAY, EMPTY, or 0 for an object. */
	public int kind;
	/** The entry's class or array class. */
	public TypeDescriptor type;
	public boolean scheduled;
	public int start, end;

	/**
	 * A label starting with '$' marks a private entry.
	 */
	protected Entry(char[] label, int kind, TypeDescriptor type) {
		this.label = label;
		this.kind = kind;
		this.type = type;
	}

	/** Gives the entry its relocation target, in the order of the table. */
	public void relocate(RelocationWriter writer, CodeLinker linker) {
		// Only the call matters here; the returned target is dropped.
		writer.targetOf(this);
	}

	/** Copies the emitted entry, its symbol and its relocations into a chunk. */
	public void write(RelocationWriter writer, OutputBuffer chunk, int position) {
		chunk.section.append(writer.targetOf(this).symbol.section, position);
	}

	public String getName() {
		// A new String each call, so compare names with equals.
		return new String(label);
	}

	public void emitReference(CodeEmitter emitter) {
		emitter.emitEntryRef(this);
	}

	@Override
	public String toString() {
		return getName();
	}
}
