package com.fenreren.soar.classfile;

import com.base.util.SymbolTable;

/**
 * Reads a class file's bytes at absolute offsets. The constructor walks the file once and records
 * the offset of each constant-pool entry, of the interfaces, and of each field_info, method_info and
 * class attribute.
 */
public class ClassReader {

	public final byte[] data;
	/** Offset of the tag of each constant-pool entry, by index. */
	public final int[] constantOffsets;
	/** Offset of access_flags (this_class, super_class and the interfaces follow). */
	public final int header;
	public final int[] fieldOffsets, methodOffsets, attributeOffsets;

	public ClassReader(byte[] data) {
		this.data = data;
		int count = readU2(8);
		constantOffsets = new int[count];
		int offset = 10;
		for (int i = 1; i < count; i++) {
			constantOffsets[i] = offset;
			int tag = readU1(offset);
			switch (tag) {
			case 1: offset += 3 + readU2(offset + 1); break;
			case 5: case 6: offset += 9; i++; break;
			case 7: case 8: case 16: case 19: case 20: offset += 3; break;
			case 15: offset += 4; break;
			case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: offset += 5; break;
			default: throw new com.fenreren.soar.errors.BytecodeException().withMessage("bad constant-pool tag " + tag + " at " + offset);
			}
		}
		header = offset;
		offset += 8 + 2 * readInterfaceCount();
		fieldOffsets = new int[readU2(offset)];
		offset = members(offset + 2, fieldOffsets);
		methodOffsets = new int[readU2(offset)];
		offset = members(offset + 2, methodOffsets);
		attributeOffsets = new int[readU2(offset)];
		readU1(attributes(offset + 2, attributeOffsets) - 1); // the last byte: out of bounds in a file cut short
	}

	private int members(int offset, int[] offsets) {
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = offset;
			offset = attributes(offset + 8, new int[readU2(offset + 6)]);
		}
		return offset;
	}

	private int attributes(int offset, int[] offsets) {
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = offset;
			offset += 6 + readU4(offset + 2);
		}
		return offset;
	}

	public int readU1(int offset) {
		return data[offset] & 0xFF;
	}

	public int readU2(int offset) {
		return (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
	}

	public int readU4(int offset) {
		return readU2(offset) << 16 | readU2(offset + 2);
	}

	/** The interned Utf8 constant whose index is the u2 at offset + delta. */
	public char[] readName(int offset, int delta, SymbolTable symbols) {
		return readName(offset, delta, symbols, true);
	}

	/** The Utf8 constant whose index is the u2 at offset + delta, interned or a fresh copy. */
	public char[] readName(int offset, int delta, SymbolTable symbols, boolean intern) {
		int utf8 = constantOffsets[readU2(offset + delta)];
		char[] chars = symbols.internUtf8(data, utf8 + 3, utf8 + 3 + readU2(utf8 + 1));
		return intern ? chars : chars.clone();
	}

	/** The name of the CONSTANT_Class at index cp, or null for index 0. */
	public char[] readNameByIndex(int cp, SymbolTable symbols) {
		return cp == 0 ? null : readName(constantOffsets[cp], 1, symbols);
	}

	public int readInterfaceCount() {
		return readU2(header + 6);
	}

	public void readInterfaceNames(char[][] names, SymbolTable symbols) {
		for (int i = 0; i < names.length; i++) {
			names[i] = readNameByIndex(readU2(header + 8 + 2 * i), symbols);
		}
	}
}
