/*
 * A typed view of the 160-byte pipe header that PipeAllocator zeroes and then fills. Offset 104
 * holds the data buffer address, which is also copied to 60, 64 and 68. Offsets 96 and 100 hold
 * the endpoint buffers that connectPipe replaces and releaseEndpoints frees and clears. Offset 20
 * holds the buffer size, 4 holds either 0 or (size >> 4) + 1, 8 holds 32768 and 0 holds 1. The
 * helpers below adjust single int words in place.
 */
package com.fenreren.engine.memory.pipe;

import com.fenreren.engine.memory.MemoryBlock;
import com.fenreren.engine.memory.ImageHandle;

public class PipeHeader extends MemoryBlock {
	
	public PipeHeader(char id) {
		super(id);
	}

	public PipeHeader(int address) {
		super(address);
	}

	public PipeHeader(ImageHandle handle, char id) {
		super(handle, id);
	}
	
	public PipeHeader(ImageHandle handle, int address) {
		super(handle, address);
	}

	/**
	 * Most fields are 4-byte ints. Bytes 108 to 111 and 156 to 159 are named one by one instead,
	 * such as the boolean that PipeAllocator writes at 109.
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
	public static final int OFFSET_40 = 40;
	public static final int OFFSET_44 = 44;
	public static final int OFFSET_48 = 48;
	public static final int OFFSET_52 = 52;
	public static final int OFFSET_56 = 56;
	public static final int OFFSET_60 = 60;
	public static final int OFFSET_64 = 64;
	public static final int OFFSET_68 = 68;
	public static final int OFFSET_72 = 72;
	public static final int OFFSET_76 = 76;
	public static final int OFFSET_80 = 80;
	public static final int OFFSET_84 = 84;
	public static final int OFFSET_88 = 88;
	public static final int OFFSET_92 = 92;
	public static final int OFFSET_96 = 96;
	public static final int OFFSET_100 = 100;
	public static final int OFFSET_104 = 104;
	public static final int OFFSET_108 = 108;
	public static final int OFFSET_109 = 109;
	public static final int OFFSET_110 = 110;
	public static final int OFFSET_111 = 111;
	public static final int OFFSET_112 = 112;
	public static final int OFFSET_116 = 116;
	public static final int OFFSET_120 = 120;
	public static final int OFFSET_124 = 124;
	public static final int OFFSET_128 = 128;
	public static final int OFFSET_132 = 132;
	public static final int OFFSET_136 = 136;
	public static final int OFFSET_140 = 140;
	public static final int OFFSET_144 = 144;
	public static final int OFFSET_148 = 148;
	public static final int OFFSET_152 = 152;
	public static final int OFFSET_156 = 156;
	public static final int OFFSET_157 = 157;
	public static final int OFFSET_158 = 158;
	public static final int OFFSET_159 = 159;
	/**
	 * OFFSET_160 equals the header size that PipeAllocator allocates. It marks the first byte past
	 * the header, not a field inside it.
	 */
	public static final int OFFSET_160 = 160;

	/**
	 * Each helper reads one int word, adds or subtracts amount with int wraparound, and returns
	 * what writeInt gives back for the result.
	 */
	public int addToWord28(int amount) {
		int value = this.readInt(28);
		int newValue = value + amount;
		return this.writeInt(28, newValue);
	}

	public int addToWord32(int amount) {
		int value = this.readInt(32);
		int newValue = value + amount;
		return this.writeInt(32, newValue);
	}

	public int addToWord16(int amount) {
		int value = this.readInt(16);
		int newValue = value + amount;
		return this.writeInt(16, newValue);
	}

	public int addToWord52(int amount) {
		int value = this.readInt(52);
		int newValue = value + amount;
		return this.writeInt(52, newValue);
	}

	public int addToWord48(int amount) {
		int value = this.readInt(48);
		int newValue = value + amount;
		return this.writeInt(48, newValue);
	}

	/**
	 * This undoes addToWord48 for the same amount. Adding 10 and then subtracting 10 restores the
	 * word, even if the addition wrapped around.
	 */
	public int subtractFromWord48(int amount) {
		int value = this.readInt(48);
		int newValue = value - amount;
		return this.writeInt(48, newValue);
	}

}
