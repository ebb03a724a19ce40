package com.fenreren.soar.linker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ist.linker.image.Section;

/**
 * The bytes of a piece of a section, written at absolute positions in the target's byte order.
 */
public class OutputBuffer {

	public final Section section;
	private final int base;
	private final ByteBuffer bytes;

	/**
	 * @param base the position of the first byte
	 * @param size the number of bytes
	 * @param zeroed whether the bytes start at 0 (they always do here)
	 */
	public OutputBuffer(int base, int size, ByteOrder order, boolean zeroed) {
		this.base = base;
		this.section = new Section(null, new byte[size]);
		this.bytes = ByteBuffer.wrap(section.store).order(order);
	}

	public void writeByte(int position, byte value) {
		bytes.put(position - base, value);
	}

	public void writeShort(int position, int value) {
		bytes.putShort(position - base, (short) value);
	}

	public void writeInt(int position, int value) {
		bytes.putInt(position - base, value);
	}

	public void writeLong(int position, long value) {
		bytes.putLong(position - base, value);
	}
}
