/*
 * A view of 2-byte half-words with offsets 0 and 2. HalfWordAccess builds one at base + index * 2
 * and reads or writes the char at offset 0.
 */
package com.fenreren.engine.memory.halfword;

import com.fenreren.engine.memory.MemoryBlock;
import com.fenreren.engine.memory.ImageHandle;

public class HalfWordStruct extends MemoryBlock {
	
	public HalfWordStruct(char id) {
		super(id);
	}

	public HalfWordStruct(int address) {
		super(address);
	}

	public HalfWordStruct(ImageHandle handle, char id) {
		super(handle, id);
	}
	
	public HalfWordStruct(ImageHandle handle, int address) {
		super(handle, address);
	}

	public static final int OFFSET_0 = 0;
	public static final int OFFSET_2 = 2;

}
