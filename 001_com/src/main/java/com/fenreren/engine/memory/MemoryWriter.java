package com.fenreren.engine.memory;

 public class MemoryWriter {

	/**
	 * Writes the chars one after another, two bytes apart, from the start position.
	 */
	public static void writeChars (char[] chars, int startPosition) {
		// Example: three chars from 100 go to 100, 102 and 104; an empty array writes nothing.
		int i = -1;
		int l = chars.length;
		int pos = startPosition;
		while (++i < l) {
			Memory.getInstance().writeChar(pos, chars[i]);
			pos += 2;
		}
	}

	/**
	 * Writes the bytes one after another from the start position.
	 */
	public static void writeBytes(byte[] bytes, int startPosition) {
		// Each byte takes one address, so n bytes cover startPosition to startPosition + n - 1.
		int i = -1;
		int l = bytes.length;
		int pos = startPosition;
		while (++i < l) {
			Memory.getInstance().writeByte(pos, bytes[i]);
			pos += 1;
		}
	}
}
