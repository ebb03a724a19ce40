package com.classfile.core.model.constants;

/**
 * A primitive constant, held as its bits (floats and doubles as their IEEE 754 bits).
 */
public class ConstantValue {

	public final long bits;

	public ConstantValue(long bits) {
		this.bits = bits;
	}

	public boolean booleanValue() {
		return bits != 0;
	}

	public byte byteValue() {
		return (byte) bits;
	}

	public char charValue() {
		return (char) bits;
	}

	public int intValue() {
		return (int) bits;
	}

	public long longValue() {
		return bits;
	}

	public float floatValue() {
		return Float.intBitsToFloat((int) bits);
	}

	public double doubleValue() {
		return Double.longBitsToDouble(bits);
	}
}
