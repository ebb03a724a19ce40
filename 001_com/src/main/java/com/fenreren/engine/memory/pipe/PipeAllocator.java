package com.fenreren.engine.memory.pipe;

import com.fenreren.engine.memory.Memory;

import com.fenreren.engine.BlockStore;
import com.fenreren.engine.memory.MemoryManager;

public class PipeAllocator implements MemoryManager {

	/**
	 * Creates a new pipe: allocates a zeroed 160-byte header and a data buffer
	 * of <total> bytes.
	 * A negative <bufferSize> stores 0 in the header word at offset 4 and keeps
	 * its absolute value; otherwise that word gets (bufferSize >> 4) + 1.
	 * @param total the size of the data buffer to allocate.
	 * @param bufferSize the value stored at offset 20 (see above for the sign).
	 * @return the address of the new pipe header; 0 if an allocation failed.
	 */
	public static int allocatePipe(int total, int bufferSize) {
		int size = 160;
		int pipe = BlockStore.allocate(size);
		// BlockStore signals failure with -1; callers of this method get 0 instead.
		if (pipe == -1) {
			return 0;
		} 
		int data = BlockStore.allocate(total);
		if (data == -1) {
			// Release the header so a failed data allocation leaks nothing.
			BlockStore.release(pipe);
			return 0;
		}
		
		// Only the header is zeroed, not the data buffer; the zeros left at 96 and 100 are what
		// releaseEndpoints takes to mean no endpoint.
		int i = pipe + size;
		while (--i >= pipe) {
			Memory.getInstance().writeByte(i, (byte) 0);
		}
		
		PipeHeader pipeStruct = new PipeHeader(pipe);
		pipeStruct.writeInt(PipeHeader.OFFSET_104, data);
		pipeStruct.writeInt(PipeHeader.OFFSET_0, 0x01);
		pipeStruct.writeBoolean(PipeHeader.OFFSET_109, false);
		pipeStruct.writeInt(PipeHeader.OFFSET_8, 32768);
		int v = pipeStruct.readInt(PipeHeader.OFFSET_104);
		// The write at 68 runs first, then 64, then 60, each given the inner writeInt's return;
		// all three start from the data buffer address.
		pipeStruct.writeInt(PipeHeader.OFFSET_60, pipeStruct.writeInt(PipeHeader.OFFSET_64, pipeStruct.writeInt(PipeHeader.OFFSET_68, v)));
		if (bufferSize < 0) {
			pipeStruct.writeInt(PipeHeader.OFFSET_4, 0);
			// Negating Integer.MIN_VALUE leaves it unchanged, so offset 20 can still end up
			// negative.
			bufferSize = -bufferSize;
		} else {
			// Example: bufferSize 8192 gives 513, and 0 gives 1.
			pipeStruct.writeInt(PipeHeader.OFFSET_4, (bufferSize >> 4) + 1);
		}
		pipeStruct.writeInt(PipeHeader.OFFSET_20, bufferSize);
		
		return pipe;
	}

	/**
	 * Frees the two auxiliary buffers of the pipe, if any, and allocates new
	 * ones of the given sizes.
	 * @param pipe the pipe header.
	 * @param taskIn the size of the buffer stored at offset 96.
	 * @param taskOut the size of the buffer stored at offset 100.
	 * @return true on success; false if an allocation failed.
	 */
	public static boolean connectPipe(PipeHeader pipe, int taskIn, int taskOut) {
		// Any previous endpoints are freed first so reconnecting does not leak; on failure the
		// pipe is left with none.
		releaseEndpoints(pipe);
		int task = BlockStore.allocate(taskIn);
		if (task == -1) {
			return false;
		}
		int task1 = BlockStore.allocate(taskOut);
		if (task1 == -1) {
			// Undo the first allocation so a half-connected pipe is never stored.
			BlockStore.release(task);
			return false;
		}
		
		pipe.writeInt(PipeHeader.OFFSET_96, task);
		pipe.writeInt(PipeHeader.OFFSET_100, task1);
		
		return true;
	}

	/**
	 * Frees the auxiliary buffers at offsets 96 and 100 and clears both references.
	 */
	public static void releaseEndpoints(PipeHeader pipe) {
		if (pipe.readInt(PipeHeader.OFFSET_96) != 0) {
			BlockStore.release(pipe.readInt(PipeHeader.OFFSET_96));
		}
		if (pipe.readInt(PipeHeader.OFFSET_100) != 0) {
			BlockStore.release(pipe.readInt(PipeHeader.OFFSET_100));
		}
		// Clearing both references makes a second call release nothing.
		pipe.writeInt(PipeHeader.OFFSET_96, 0);
		pipe.writeInt(PipeHeader.OFFSET_100, 0);
	}

	/**
	 * Frees a given pipe.
	 * @param pipe a handle on the pipe to free.
	 */
	public static void freePipe(PipeHeader pipe) {
		// Buffers are freed before the header because their addresses are read from it.
		releaseEndpoints(pipe);
		if (pipe.readInt(PipeHeader.OFFSET_104) != 0) {
			BlockStore.release(pipe.readInt(PipeHeader.OFFSET_104));
		}
		BlockStore.release(pipe.getAddress());
	}


}
