/*
 * Pen is a StreamSlot with a few named integer constants and four constructors that forward their
 * arguments to StreamSlot unchanged; it adds no fields or behaviour of its own.
 */
package com.fenreren.engine;

import com.fenreren.engine.memory.ImageHandle;

public class Pen extends StreamSlot {
	public static final int NOT_SET = -1;
	public static final int OPTION_4 = 4;
	public static final int OPTION_8 = 8;
	public static final int OPTION_12 = 12;
	public static final int OPTION_13 = 13;

	public Pen(final char index) {
		super(index);
	}
	
	public Pen(final int address) {
		super(address);
	}
	
	public Pen(final ImageHandle handle, final char index) {
		super(handle, index);
	}
	
	public Pen(final ImageHandle handle, final int relocationAddresses) {
		super(handle, relocationAddresses);
	}

}
