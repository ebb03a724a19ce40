package com.fenreren.engine.memory;

import java.util.ArrayList;
import java.util.List;

/**
 * A struct view on the emulated memory ({@link Memory}): fields are read and written at an offset from the
 * struct's address, under the accessor names the struct classes use. A struct made at address 0 is a temporary
 * one and gets a fresh scratch block.
 */
public class MemoryBlock {

	/**
	 * Objects stored in memory are kept here, and a stored reference is the list index plus one,
	 * so 0 stands for null. The list is shared by every block, and entries are only ever added.
	 */
	private static final List<Object> REFERENCES = new ArrayList<>();

	private final int address;

	public MemoryBlock(char address) {
		this((int) address);
	}

	public MemoryBlock(int address) {
		// Address 0 asks for a temporary struct, so a scratch block is allocated in its place.
		this.address = address == 0 ? Memory.getInstance().allocateScratch() : address;
	}

	public MemoryBlock(ImageHandle handle, char index) {
		this(handle, (int) index);
	}

	public MemoryBlock(ImageHandle handle, int index) {
		// The field address is the handle's address plus the index: a handle at 0x100 with index 8
		// gives 0x108.
		this(handle.getAddress() + index);
	}

	public int getAddress() {
		return address;
	}

	public int getId() {
		return address;
	}

	private static Memory memory() {
		return Memory.getInstance();
	}

	public int readInt(int offset) {
		// Offsets are relative to the struct's address, and this class does no bounds check.
		return memory().readInt(address + offset);
	}

	public int getInt(int offset) {
		return readInt(offset);
	}

	public int getIntAt(int offset) {
		return readInt(offset);
	}

	public int getColor(int offset) {
		return readInt(offset);
	}

	/** Writes the int and returns it. */
	public int writeInt(int offset, int value) {
		memory().writeInt(address + offset, value);
		// Returning the value lets a write be used as an expression.
		return value;
	}

	public int setInt(int offset, int value) {
		return writeInt(offset, value);
	}

	public void set(int offset, int value) {
		writeInt(offset, value);
	}

	public short readShort(int offset) {
		return memory().readShort(address + offset);
	}

	public short getShort(int offset) {
		return readShort(offset);
	}

	public short getShortAt(int offset) {
		return readShort(offset);
	}

	public void setShort(int offset, short value) {
		// The cast keeps the same 16 bits, so -1 is stored as 0xFFFF and readShort gives -1 back.
		memory().writeChar(address + offset, (char) value);
	}

	public char readChar(int offset) {
		return memory().readChar(address + offset);
	}

	public char getChar(int offset) {
		return readChar(offset);
	}

	public char readCharAt(int offset) {
		return readChar(offset);
	}

	public void writeChar(int offset, char value) {
		memory().writeChar(address + offset, value);
	}

	public void setChar(int offset, char value) {
		writeChar(offset, value);
	}

	public void set(int offset, char value) {
		writeChar(offset, value);
	}

	public byte readByte(int offset) {
		return memory().readByte(address + offset);
	}

	public byte getByte(int offset) {
		return readByte(offset);
	}

	public byte getByteAt(int offset) {
		return readByte(offset);
	}

	public void writeByte(int offset, byte value) {
		memory().writeByte(address + offset, value);
	}

	public void setByte(int offset, byte value) {
		writeByte(offset, value);
	}

	public void set(int offset, byte value) {
		writeByte(offset, value);
	}

	public boolean getBoolean(int offset) {
		// Any nonzero byte reads as true, while writeBoolean only ever writes 0 or 1.
		return readByte(offset) != 0;
	}

	public void writeBoolean(int offset, boolean value) {
		writeByte(offset, (byte) (value ? 1 : 0));
	}

	public void setBoolean(int offset, boolean value) {
		writeBoolean(offset, value);
	}

	public float getFloatAt(int offset) {
		// The float is held as its raw IEEE 754 bits in an int slot, so 1.0f is stored as
		// 0x3F800000.
		return Float.intBitsToFloat(readInt(offset));
	}

	public void setFloat(int offset, float value) {
		// floatToIntBits turns every NaN into the one canonical NaN pattern.
		writeInt(offset, Float.floatToIntBits(value));
	}

	/** Reads the Java object whose reference is stored at the offset (null for 0). */
	public Object readReference(int offset) {
		int ref = readInt(offset);
		synchronized (REFERENCES) {
			// A reference beyond the list size throws IndexOutOfBoundsException.
			return ref == 0 ? null : REFERENCES.get(ref - 1);
		}
	}

	/** Stores a reference to the object at the offset and returns the object. */
	public Object writeReference(int offset, Object value) {
		int ref = 0;
		if (value != null) {
			synchronized (REFERENCES) {
				// indexOf compares with equals, so equal objects share one reference and reads
				// return the instance stored first. The first object stored gets reference 1.
				ref = REFERENCES.indexOf(value) + 1;
				if (ref == 0) {
					REFERENCES.add(value);
					ref = REFERENCES.size();
				}
			}
		}
		// The int is written after the lock is released.
		writeInt(offset, ref);
		return value;
	}
}
