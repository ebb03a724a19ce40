package com.fenreren.soar.classfile;

import com.base.util.SymbolTable;
import com.fenreren.soar.errors.BytecodeException;

/**
 * A loaded class file: magic number and version checked, structure located by its reader.
 */
public class ClassFile extends ClassReader {

	/** Highest major version read: Java 8 class files, as the device library is compiled. */
	public static final int MAX_VERSION = 52;

	public ClassFile(byte[] data) {
		super(check(data));
	}

	private static byte[] check(byte[] data) {
		if (data.length < 10 || readInt(data, 0) != 0xCAFEBABE) {
			throw new BytecodeException().withMessage("bad magic number");
		}
		int major = readInt(data, 4) & 0xFFFF;
		if (major < 45 || major > MAX_VERSION) {
			throw new BytecodeException().withMessage("unsupported class file version " + major + " (45 to " + MAX_VERSION + " are read)");
		}
		return data;
	}

	private static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
	}

	public ClassReader reader() {
		return this;
	}

	public int getModifiers() {
		return readU2(header);
	}

	/** The super class name, null for java/lang/Object. */
	public char[] getSuperClassName(SymbolTable symbols) {
		return readNameByIndex(readU2(header + 4), symbols);
	}
}
