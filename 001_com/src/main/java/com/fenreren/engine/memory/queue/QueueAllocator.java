package com.fenreren.engine.memory.queue;

import com.fenreren.engine.memory.Memory;
import com.fenreren.engine.memory.ImageHandle;

import com.fenreren.engine.BlockStore;
import com.fenreren.engine.memory.pipe.PipeAllocator;
import com.fenreren.engine.memory.pipe.PipeHeader;

public class QueueAllocator {

	/**
	 * Creates a new queue: allocates a pipe with an 8192-byte buffer and a
	 * zeroed 36-byte queue header that refers to it.
	 * @param src the handle whose address is stored at offset 0.
	 * @param result the handle whose address is stored at offset 12.
	 * @param transform the value stored at offset 4.
	 * @param arg1 the value stored at offset 16.
	 * @param queueID the buffer size argument passed to the pipe.
	 * @return the address of the new queue header; 0 if an allocation failed.
	 */
	public static int createQueue(ImageHandle src, ImageHandle result, int transform, int arg1, int queueID) {
		int size = 36;
		// The pipe is made first with an 8192-byte data buffer; queueID is its bufferSize, so a
		// negative queueID follows the sign rule of allocatePipe.
		int handle = PipeAllocator.allocatePipe(8192, queueID);
		if (handle == 0) {
			return 0;
		}
		
		int struct = BlockStore.allocate(size);
		if (struct == -1 ) {
			// Free the pipe so a failed header allocation leaks nothing.
			PipeAllocator.freePipe(new PipeHeader(handle));
			return 0;
		}
		
		// Zeroing leaves offsets 8, 20 and 24 at 0, since only the others are written below.
		int i = struct + size;
		while (--i >= struct) {
			Memory.getInstance().writeByte(i, (byte) 0);
		}
		QueueHeader queue = new QueueHeader(struct);
		// src and result must not be null: getAddress is called on both, after both allocations.
		queue.writeInt(QueueHeader.OFFSET_0, src.getAddress());
		queue.writeInt(QueueHeader.OFFSET_12, result.getAddress());
		queue.writeInt(QueueHeader.OFFSET_4, transform);
		queue.writeInt(QueueHeader.OFFSET_16, arg1);
		queue.writeInt(QueueHeader.OFFSET_28, 0x01);
		queue.writeInt(QueueHeader.OFFSET_32, handle);
		
		return struct;
	}

	/**
	 * Destroys the queue: frees its pipe, then the queue header.
	 * @param queue the queue to destroy.
	 */
	public static void destroyQueue(QueueHeader queue) {
		// The pipe goes first because its address is read from the queue header.
		PipeAllocator.freePipe(new PipeHeader(queue.readInt(QueueHeader.OFFSET_32)));
		BlockStore.release(queue.getAddress());
	}

	/**
	 * 2 << 10 is 2048, not 1024.
	 */
	public static final int DEFAULT_CAPACITY = 2 << 10;

}
