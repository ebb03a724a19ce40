package com.fenreren.soar.context;

import java.io.File;

import com.base.util.SymbolTable;
import com.fenreren.soar.ConstantPool;
import com.fenreren.soar.Environment;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.Resolver;
import com.fenreren.soar.ir.BlockProfiler;

/**
 * The compilation: its class path and settings, its interned names, and the target (32-bit words:
 * references in the stack class, the other kinds in the locals class, long and double in two slots).
 */
public class Context implements Environment {

	private final SymbolTable strings = new SymbolTable();
	/**
	 * The one pool of the compilation; getConstantPool and getNameTable both return it.
	 */
	private final ConstantPool pool = new ConstantPool(strings);
	/** Application folders or jars, then the device library. */
	public final File[] classPath;
	private final boolean keepDebug;
	private final boolean optimizing;
	private final Resolver resolver = new Resolver();
	private BlockProfiler profiler;
	/** Debugging settings: when enabled, calls stay as written. */
	public final Settings settings = new Settings();
	/** The method that static calls to the constant pool's source name and descriptor go to instead. */
	public Method replacement;

	public Context(File[] classPath, boolean keepDebug) {
		this(classPath, keepDebug, true);
	}

	public Context(File[] classPath, boolean keepDebug, boolean optimizing) {
		this.classPath = classPath;
		this.keepDebug = keepDebug;
		this.optimizing = optimizing;
	}

	/** Whether methods are translated with constant folding. */
	public boolean isOptimizing() {
		return optimizing;
	}

	@Override
	public ConstantPool getNameTable() {
		return pool;
	}

	@Override
	public Resolver getResolver() {
		return resolver;
	}

	@Override
	public BlockProfiler getBlockProfiler() {
		if (profiler == null) {
			profiler = new BlockProfiler(this);
		}
		return profiler;
	}

	@Override
	public byte getArrayLengthKind() {
		return 10;
	}

	@Override
	public long getNullValue() {
		return 0L;
	}

	@Override
	public boolean overlaps(byte kind, byte other) {
		// Only long and double take two slots, so this is true exactly between one of them and a
		// one-slot kind.
		return slotSize(kind) != slotSize(other);
	}

	@Override
	public boolean hasPairs() {
		return true;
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
		// Boolean and byte take 1 byte, char and short 2, double and long 8, void 0, and
		// references, int and float 4.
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
		// Only references (kind 3) go in the stack class 0; every other kind goes in class 1.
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

	@Override
	public boolean isBigEndian() {
		return false;
	}

	@Override
	public boolean isLabelTracking() {
		// Label tracking follows the debug flag, and method resolution follows the optimising
		// flag.
		return keepDebug;
	}

	@Override
	public boolean resolvesMethods() {
		return optimizing;
	}
}
