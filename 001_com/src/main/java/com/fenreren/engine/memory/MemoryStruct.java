/*
 * A view over a memory block that names ten 4-byte words at offsets 0 to 36 and offers helpers
 * that change a single int word in place. Each helper reads the word with readInt, applies its
 * arithmetic and writes the result back with writeInt. RawMemory also builds one on an address to
 * reach bytes 0 to 3.
 */
package com.fenreren.engine.memory;

public class MemoryStruct extends MemoryBlock {
	
	public MemoryStruct(char id) {
		super(id);
	}

	public MemoryStruct(int address) {
		super(address);
	}

	public MemoryStruct(ImageHandle handle, char id) {
		super(handle, id);
	}
	
	public MemoryStruct(ImageHandle handle, int address) {
		super(handle, address);
	}

	/**
	 * These are byte offsets of ints spaced 4 bytes apart, so the word at OFFSET_36 covers bytes
	 * 36 to 39.
	 */
	public static final int OFFSET_0 = 0;
	public static final int OFFSET_4 = 4;
	public static final int OFFSET_8 = 8;
	public static final int OFFSET_12 = 12;
	public static final int OFFSET_16 = 16;
	public static final int OFFSET_20 = 20;
	public static final int OFFSET_24 = 24;
	public static final int OFFSET_28 = 28;
	public static final int OFFSET_32 = 32;
	public static final int OFFSET_36 = 36;

	/**
	 * These helpers return what writeInt gives back for the new value. Sums and differences wrap
	 * on overflow, so Integer.MAX_VALUE + 1 stores Integer.MIN_VALUE.
	 */
	public int addToWord4(int amount) {
		int value = this.readInt(4);
		int newValue = value + amount;
		return this.writeInt(4, newValue);
	}

	public int subtractFromWord12(int amount) {
		int value = this.readInt(12);
		int newValue = value - amount;
		return this.writeInt(12, newValue);
	}

	public int addToWord0(int amount) {
		int value = this.readInt(0);
		int newValue = value + amount;
		return this.writeInt(0, newValue);
	}

	public int subtractFromWord20(int amount) {
		int value = this.readInt(20);
		int newValue = value - amount;
		return this.writeInt(20, newValue);
	}

	/**
	 * The >>> operator shifts in zeros, so a negative word becomes non-negative: -16 >>> 4 stores
	 * 268435455. Java uses only the low five bits of amount, so an amount of 32 leaves the word
	 * unchanged.
	 */
	public int shiftRightWord16(int amount) {
		int value = this.readInt(16);
		int newValue = value >>> amount;
		return this.writeInt(16, newValue);
	}

	public int addToWord20(int amount) {
		int value = this.readInt(20);
		int newValue = value + amount;
		return this.writeInt(20, newValue);
	}

	public int addToWord16(int amount) {
		int value = this.readInt(16);
		int newValue = value + amount;
		return this.writeInt(16, newValue);
	}

	public int subtractFromWord8(int amount) {
		int value = this.readInt(8);
		int newValue = value - amount;
		return this.writeInt(8, newValue);
	}

	/**
	 * This works as a post-decrement: a word holding 5 becomes 4, and the method returns 5.
	 */
	public int decrementWord12() {
		int value = this.readInt(12);
		int newValue = value - 1;
		this.writeInt(12, newValue);
		return value;
	}

	/**
	 * This works as a post-increment, like decrementWord12: it returns the value from before one
	 * was added.
	 */
	public int incrementWord0() {
		int value = this.readInt(0);
		int newValue = value + 1;
		this.writeInt(0, newValue);
		return value;
	}

}
