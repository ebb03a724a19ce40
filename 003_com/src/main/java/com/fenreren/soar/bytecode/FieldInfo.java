package com.fenreren.soar.bytecode;

/**
 * A field of a class.
 */
public class FieldInfo extends Referrer {

	/** 0 reference, 1 byte/boolean, 2 char/short, 3 int, 4 float, 5 long, 6 double. */
	public int descriptorId;
	/** Constant-pool index of the ConstantValue, 0 when none. */
	public int constantIndex;
	/** True for a field of a class or array type. */
	public boolean reference;
	/** True when the field lies before the object's address (never, in this layout). */
	public boolean negativeOffset;

	public FieldInfo(RuntimeClass owner, char[] name, char[] descriptor, int modifiers, int offset, int slotIndex) {
		super(owner, name, descriptor, modifiers, offset);
		this.index = slotIndex;
		this.slot = slotIndex * 4;
		switch (descriptor[0]) {
		case 'Z': case 'B': descriptorId = 1; break;
		case 'C': case 'S': descriptorId = 2; break;
		case 'I': descriptorId = 3; break;
		case 'F': descriptorId = 4; break;
		case 'J': descriptorId = 5; break;
		case 'D': descriptorId = 6; break;
		default: descriptorId = 0; reference = true;
		}
	}

	public boolean hasConstantValue() {
		return constantIndex != 0;
	}

	/** The interned name of the field's class ([C for a char array), for a reference field. */
	public char[] getTypeName() {
		return owner.loader.pool.symbols.intern(descriptor, descriptor[0] == 'L' ? 1 : 0,
				descriptor[0] == 'L' ? descriptor.length - 1 : descriptor.length);
	}

	/** The value kind of the field (see {@link Descriptors}). */
	public int getKind() {
		return Descriptors.kindOf(descriptor);
	}

	@Override
	public String getKindName() {
		return "_field_";
	}

	@Override
	public String getKindLabel() {
		return "field";
	}
}
