package com.fenreren.soar.emit;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Bytes written at given offsets in the target's byte order; grows as needed.
 */
public class CodeBuffer {

	public byte[] bytes;
	/** True when {@link #bytes} is exactly the code (the writer hands it over as is). */
	public boolean owned;
	private final ByteOrder order;

	public CodeBuffer(int capacity, boolean bigEndian) {
		bytes = new byte[capacity];
		order = bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
	}

	private ByteBuffer at(int position, int size) {
		if (position + size > bytes.length) {
			bytes = java.util.Arrays.copyOf(bytes, Math.max(2 * bytes.length, position + size));
		}
		return ByteBuffer.wrap(bytes).order(order);
	}

	public void putByte(int position, byte value) {
		at(position, 1).put(position, value);
	}

	public void putShort(int position, short value) {
		at(position, 2).putShort(position, value);
	}

	public void putChar(int position, char value) {
		at(position, 2).putChar(position, value);
	}

	public void putInt(int position, int value) {
		at(position, 4).putInt(position, value);
	}

	public void putLong(int position, long value) {
		at(position, 8).putLong(position, value);
	}
}
