package com.fenreren.graphics.image.context;

import com.fenreren.engine.memory.MemoryStruct;

/**
 * A view on the header of a raw image in memory.
 */
public class PixelFormat extends MemoryStruct {

	public PixelFormat(int address) {
		super(address);
	}

	/** The pixel format stored in the header. */
	public static int typeOf(PixelFormat header) {
		// Byte 4 of the header, read unsigned (0 to 255), as HeaderValidator reads it.
		return header.readByte(4) & 0xFF;
	}
}
