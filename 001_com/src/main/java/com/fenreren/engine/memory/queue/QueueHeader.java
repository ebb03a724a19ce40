/*
 * A view of the 36-byte queue header built by QueueAllocator.createQueue. Offsets 0 and 12 hold
 * the source and result handle addresses, 4 and 16 hold transform and arg1, 28 is set to 1, and 32
 * holds the pipe address that destroyQueue frees before it frees the header.
 */
package com.fenreren.engine.memory.queue;

import com.fenreren.engine.memory.MemoryBlock;
import com.fenreren.engine.memory.ImageHandle;

public class QueueHeader extends MemoryBlock {
	
	public QueueHeader(char id) {
		super(id);
	}

	public QueueHeader(int address) {
		super(address);
	}

	public QueueHeader(ImageHandle handle, char id) {
		super(handle, id);
	}
	
	public QueueHeader(ImageHandle handle, int address) {
		super(handle, address);
	}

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
	 * The words at 8 and 20 start at zero after createQueue. These helpers add amount with int
	 * wraparound and return what writeInt gives back.
	 */
	public int addToWord8(int amount) {
		int value = this.readInt(8);
		int newValue = value + amount;
		return this.writeInt(8, newValue);
	}

	public int addToWord20(int amount) {
		int value = this.readInt(20);
		int newValue = value + amount;
		return this.writeInt(20, newValue);
	}

}
