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

	ConstantPool getConstantPool();
}
