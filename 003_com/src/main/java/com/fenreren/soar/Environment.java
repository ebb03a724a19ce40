package com.fenreren.soar;

/**
 * What the compiler's passes ask of the compilation: the target's register classes and the shared services.
 * Kinds are the value kinds of the IR (3 reference, 4 boolean ... 11 long, 12 void).
 */
public interface Environment {

	/** Bytes a value of a kind takes. */
	int sizeOf(byte kind);

	/** Number of register classes. */
	int slotCount();

	/** Register class of a kind. */
	int slotIndex(byte kind);

	/** Slots a value of a kind takes in its class. */
	int slotSize(byte kind);

	/** Register class of references, held on the stack. */
	int stackIndex();

	/** Register class of the other values. */
	int registerIndex();

	/**
	 * The pool names are interned in; the compilation returns this same pool from getNameTable.
	 */
	ConstantPool getConstantPool();

	/** The interned string constants of the code. */
	ConstantPool getNameTable();

	/**
	 * Resolver shared by the whole compilation.
	 */
	com.fenreren.soar.bytecode.Resolver getResolver();

	/**
	 * The compilation creates the profiler on the first call and returns the same one afterwards.
	 */
	com.fenreren.soar.ir.BlockProfiler getBlockProfiler();

	/** Kind of an array length. */
	byte getArrayLengthKind();

	/** Bits of the null reference. */
	long getNullValue();

	/** True when a value of one kind cannot stay in the slots of the other (their sizes differ). */
	boolean overlaps(byte kind, byte other);

	/** True when long and double values take a pair of slots. */
	boolean hasPairs();

	/** True when the target stores the high word of a pair first. */
	boolean isBigEndian();

	/** True when generated instructions note the local variable they write (for debugging). */
	boolean isLabelTracking();

	/** True when calls are bound to the body they run when there is one. */
	boolean resolvesMethods();
}
