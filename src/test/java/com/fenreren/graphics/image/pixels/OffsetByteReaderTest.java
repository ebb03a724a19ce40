package com.fenreren.graphics.image.pixels;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** A reader whose reads start at an offset (no decoder of the engine uses one yet). */
class OffsetByteReaderTest {

	@Test
	void readsUnsignedValuesFromItsOffset() {
		OffsetByteReader reader = new OffsetByteReader(new byte[] { 0, 0, 1, 2, 3, (byte) 0xFF }, false);
		reader.setOffset(2);
		// From offset 2 the bytes 1, 2, 3 read low byte first: 0x0201 and 0x030201. The 0xFF at
		// index 5 is never reached.
		assertArrayEquals(new int[] { 0x0201, 0x030201 }, new int[] { reader.getU16Unsigned(0), reader.getU24Unsigned(0) });
	}
}
