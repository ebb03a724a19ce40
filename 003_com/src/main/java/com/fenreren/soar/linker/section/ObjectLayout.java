package com.fenreren.soar.linker.section;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.linker.OutputBuffer;
import com.fenreren.soar.linker.reloc.RelocationWriter;
import com.fenreren.soar.linker.section.common.EntryDescriptor;

/**
 * The layout of objects and arrays in a section: an object is a 4-byte reference to its class then a 4-byte
 * slot per field slot (offset {@code 4 + 4 * index}); an array is a reference to its class, its length, then
 * its elements.
 */
public class ObjectLayout {

	public static final int HEADER = 4;

	private final RelocationWriter relocations;

	public ObjectLayout(RelocationWriter relocations) {
		this.relocations = relocations;
	}

	/** @return the size of an instance of the class; sets the offsets of its fields */
	public int sizeOf(RuntimeClass clazz) {
		for (RuntimeClass c = clazz; c != null; c = c.superClass) {
			for (FieldInfo field : c.fields) {
				field.offset = HEADER + 4 * field.index;
			}
		}
		return HEADER + 4 * clazz.fieldSlots;
	}

	/** @return the offset of the static fields of a class in its block: they come first */
	public int staticOffsetOf(RuntimeClass clazz) {
		return 0;
	}

	public void writeObjectHeader(EntryDescriptor entry, OutputBuffer code, int address) {
		code.writeInt(address, 0);
		relocations.addRelocation(address, relocations.targetOf(entry.type));
	}

	public void writeArrayHeader(EntryDescriptor entry, int length, OutputBuffer code, int address) {
		writeObjectHeader(entry, code, address);
		code.writeInt(address + 4, length);
	}
}
