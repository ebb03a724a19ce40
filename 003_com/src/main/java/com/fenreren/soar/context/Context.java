package com.fenreren.soar.context;

import java.io.File;

import com.base.util.SymbolTable;
import com.fenreren.soar.ConstantPool;
import com.fenreren.soar.Environment;

/**
 * The compilation: its class path and settings, its interned names, and the target (32-bit words:
 * references in the stack class, the other kinds in the locals class, long and double in two slots).
 */
public class Context implements Environment {

	private final SymbolTable strings = new SymbolTable();
	private final ConstantPool pool = new ConstantPool(strings);
	/** Application folders or jars, then the device library. */
	public final File[] classPath;
	private final boolean keepDebug;

	public Context(File[] classPath, boolean keepDebug) {
		this.classPath = classPath;
		this.keepDebug = keepDebug;
	}

	public SymbolTable getStrings() {
		return strings;
	}

	@Override
	public ConstantPool getConstantPool() {
		return pool;
	}

	/** Whether local-variable and line-number tables are kept. */
	public boolean isKeepDebug() {
		return keepDebug;
	}

	@Override
	public int sizeOf(byte kind) {
		switch (kind) {
		case 4: case 8: return 1;
		case 5: case 9: return 2;
		case 7: case 11: return 8;
		case 12: return 0;
		default: return 4;
		}
	}

	@Override
	public int slotCount() {
		return 2;
	}

	@Override
	public int slotIndex(byte kind) {
		return kind == 3 ? stackIndex() : registerIndex();
	}

	@Override
	public int slotSize(byte kind) {
		return kind == 7 || kind == 11 ? 2 : 1;
	}

	@Override
	public int stackIndex() {
		return 0;
	}

	@Override
	public int registerIndex() {
		return 1;
	}
}
