package com.fenreren.engine.memory;

/**
 * A pointer to a range of the emulated memory ({@link Memory}); reads and writes take absolute addresses.
 * The end of the range and its owner (the memory or the handle it lies in) are not kept: there is one address
 * space, and reads are not bounded by the range.
 */
public class ImageHandle {

	private final int start;

	public ImageHandle(int start, int end, Object owner) {
		// end and owner are discarded, so nothing bounds a read to this range.
		this.start = start;
	}

	public int getAddress() {
		// getAddress, getBase and getOffset all return the same start.
		return start;
	}

	public int getBase() {
		return start;
	}

	public int getOffset() {
		return start;
	}

	public byte readByte(int address) {
		// The address is absolute, not relative to start, and every handle reaches the one shared
		// Memory.
		return Memory.getInstance().readByte(address);
	}

	public char readChar(int address) {
		return Memory.getInstance().readChar(address);
	}

	public int readInt(int address) {
		return Memory.getInstance().readInt(address);
	}

	public void writeInt(int address, int value) {
		Memory.getInstance().writeInt(address, value);
	}

	public int getInt(int address) {
		return readInt(address);
	}

	public int lookupId(int address) {
		return readInt(address);
	}

	public void setInt(int address, int value) {
		writeInt(address, value);
	}

	public void setAt(int address, int value) {
		writeInt(address, value);
	}
}
