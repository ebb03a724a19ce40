package com.fenreren.engine.memory.bytes;

 public class RawMemory {

	/**
	 * Reads the byte at offset 0.
	 */
	public static byte readByte0(int address) {
		return new ByteCell(address).readByte(0);
	}
	/**
	 * Reads the byte at offset 1.
	 */
	public static byte readByte1(int address) {
		return new ByteCell(address).readByte(1);
	}
	/**
	 * Reads the big-endian char stored at offsets 2 and 3.
	 */
	public static char readChar(int address) {
		return (char) (new ByteCell(address).readByte(2) << 8 | new ByteCell(address).readByte(3) & 0xFF);
	}
	/**
	 * Writes the byte at offset 0.
	 */
	public static void writeByte0(int address, byte data) {
		new ByteCell(address).writeByte(0, data);
	}
	/**
	 * Writes the byte at offset 1.
	 */
	public static void writeByte1(int address, byte data) {
		new ByteCell(address).writeByte(1, data);
	}
	/**
	 * Writes the char big-endian at offsets 2 and 3.
	 */
	public static void writeChar(int address, char data) {
		new ByteCell(address).writeByte(2, (byte) (data >> 8));
		new ByteCell(address).writeByte(3, (byte) data);
	}


}
