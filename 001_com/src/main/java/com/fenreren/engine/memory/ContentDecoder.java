package com.fenreren.engine.memory;

/**
 * Maps Java arrays into the emulated memory, finds named symbols, and splits and joins bytes, chars and ints.
 */
public class ContentDecoder {

	/** Maps the working buffer and returns a handle on it. */
	public static ImageHandle addressOf(byte[] buffer) {
		// This is the same as wrap. Memory maps an array only once, so repeated calls return the
		// same address.
		return wrap(buffer);
	}

	/** Maps the array at a stable address; reads and writes through the handle reach the array itself. */
	public static ImageHandle wrap(byte[] array) {
		int address = Memory.getInstance().map(array);
		// The end is the start plus the byte length, but the handle keeps only the start.
		return new ImageHandle(address, address + array.length, Memory.getSystemMemory());
	}

	public static ImageHandle wrap(char[] array) {
		int address = Memory.getInstance().map(array);
		// Each char takes two bytes, in the device's byte order.
		return new ImageHandle(address, address + array.length * 2, Memory.getSystemMemory());
	}

	public static ImageHandle wrap(int[] array) {
		int address = Memory.getInstance().map(array);
		return new ImageHandle(address, address + array.length * 4, Memory.getSystemMemory());
	}

	/** Unmaps the array. */
	public static void release(Object array) {
		// After unmapping, reads at the old address throw IndexOutOfBoundsException, even through
		// handles made earlier.
		Memory.getInstance().unmap(array);
	}

	/** The symbol of the given name, to resolve with ObjectLookup. */
	public static Object findSymbol(String name) {
		// The symbol is the name string itself.
		return name;
	}

	public static Object findEntry(String name) {
		return findSymbol(name);
	}

	/** The link-time constant of the given name. */
	public static ConfigValue lookup(String name) {
		return new ConfigValue(name);
	}

	/** The byte at the offset from the start of the handle. */
	public static byte readByte(ImageHandle handle, int offset) {
		return handle.readByte(handle.getAddress() + offset);
	}

	public static byte byteAt(ImageHandle handle, int offset) {
		return readByte(handle, offset);
	}

	public static int decodeFormat(byte value) {
		// Masking gives an unsigned value in 0..255, so (byte) -1 becomes 255.
		return value & 0xFF;
	}

	public static int decode(byte value) {
		return value & 0xFF;
	}

	public static int decodeByte(byte value) {
		return value & 0xFF;
	}

	public static char toChar(byte high, byte low) {
		// For example, high 0x12 and low 0x34 give 0x1234.
		return (char) ((high & 0xFF) << 8 | (low & 0xFF));
	}

	public static byte lowByte(char value) {
		return (byte) value;
	}

	public static byte highByte(char value) {
		return (byte) (value >> 8);
	}

	public static int toInt(char high, char low) {
		return high << 16 | low;
	}

	public static char lowChar(int value) {
		return (char) value;
	}

	public static char highChar(int value) {
		// The unsigned shift keeps negative ints from filling the high bits.
		return (char) (value >>> 16);
	}
}
