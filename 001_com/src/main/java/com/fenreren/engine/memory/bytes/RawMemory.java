package com.fenreren.engine.memory.bytes;

import com.fenreren.engine.memory.MemoryStruct;

 public class RawMemory {

	/**
	 * Reads the byte at offset 0.
	 */
	public static byte readByte0(int address) {
		return new MemoryStruct(address).readByte(0);
	}
	/**
	 * Reads the byte at offset 1.
	 */
	public static byte readByte1(int address) {
		return new MemoryStruct(address).readByte(1);
	}
	/**
	 * Reads the big-endian char stored at offsets 2 and 3.
	 */
	public static char readChar(int address) {
		return (char) (new MemoryStruct(address).readByte(2) << 8 | new MemoryStruct(address).readByte(3) & 0xFF);
	}
	/**
	 * Writes the byte at offset 0.
	 */
	public static void writeByte0(int address, byte data) {
		new MemoryStruct(address).writeByte(0, data);
	}
	/**
	 * Writes the byte at offset 1.
	 */
	public static void writeByte1(int address, byte data) {
		new MemoryStruct(address).writeByte(1, data);
	}
	/**
	 * Writes the char big-endian at offsets 2 and 3.
	 */
	public static void writeChar(int address, char data) {
		new MemoryStruct(address).writeByte(2, (byte) (data >> 8));
		new MemoryStruct(address).writeByte(3, (byte) data);
	}


}
