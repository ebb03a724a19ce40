package com.fenreren.engine.memory.halfword;

 public class HalfWordAccess {

	/**
	 * Writes a char at the given half-word index from the base address.
	 */
	public static void writeChar_HW (int base , int offset, char data) {
		new HalfWordStruct(base + offset * 2).writeChar(0, data);
	}
	/**
	 * Reads the char at the given half-word index from the base address.
	 */
	public static char readChar_HW (int base , int offset) {
		return new HalfWordStruct(base + offset * 2).readChar(0);
	}


}
