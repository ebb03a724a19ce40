package com.fenreren.soar.core;

/**
 * Encodes floating-point values for the target: IEEE 754 bits.
 */
public class FloatEncoder {

	public int encodeFloat(float value) {
		return Float.floatToIntBits(value);
	}

	public long encodeDouble(double value) {
		return Double.doubleToLongBits(value);
	}
}
