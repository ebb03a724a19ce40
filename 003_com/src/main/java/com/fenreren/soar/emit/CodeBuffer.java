package com.fenreren.soar.emit;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The bytes of generated code, written at absolute positions in the target's byte order. A buffer made over
 * given bytes is owned by its caller and keeps their size; the other kind grows as it is written.
 */
public class CodeBuffer {

	public byte[] bytes;
	public final boolean owned;
	private final ByteOrder order;

	public CodeBuffer(byte[] bytes, ByteOrder order) {
		this.bytes = bytes;
		this.owned = true;
		this.order = order;
	}

	public CodeBuffer(ByteOrder order) {
		this.bytes = new byte[64];
		this.owned = false;
		this.order = order;
	}

	private ByteBuffer at(int position, int size) {
		if (!owned && position + size > bytes.length) {
			bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, position + size));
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
