/*
 * Collects bytes in an in-memory buffer that grows as needed, writing multi-byte integers least
 * significant byte first, so position() is the offset the next write lands at.
 */
package com.fenreren.soar.output;

import java.io.ByteArrayOutputStream;

/**
 * Bytes written one after the other, little-endian; characters take one byte each.
 */
public class ByteOutput {

	private final ByteArrayOutputStream bytes;

	public ByteOutput(int capacity) {
		bytes = new ByteArrayOutputStream(capacity);
	}

	public void writeByte(byte value) {
		bytes.write(value);
	}

	public void writeInt(int value) {
		// Each write keeps only the low 8 bits, so shifts of 0, 8, 16 and 24 emit 0x01020304 as 04
		// 03 02 01.
		for (int i = 0; i < 32; i += 8) {
			bytes.write(value >>> i);
		}
	}

	public void writeLong(long value) {
		writeInt((int) value);
		writeInt((int) (value >>> 32));
	}

	public void writeIndex(int index) {
		writeInt(index);
	}

	public void writeChars(char[] chars) {
		for (char c : chars) {
			// Only the low byte of each char is kept.
			bytes.write(c);
		}
	}

	public void writeBytes(char[] chars) {
		writeChars(chars);
	}

	public void writeBytes(byte[] data) {
		bytes.write(data, 0, data.length);
	}

	public int position() {
		return bytes.size();
	}

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}
}
