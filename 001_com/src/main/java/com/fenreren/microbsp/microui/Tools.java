package com.fenreren.microbsp.microui;

import com.fenreren.engine.PixelUtil;

/**
 * Reads unsigned values of 8, 16, 24 and 32 bits from byte arrays in either byte order.
 */
public class Tools {

	public static int getU8(byte[] data, int offset) {
		return data[offset] & 0xFF;
	}

	public static int getU8(byte value) {
		return value & 0xFF;
	}

	public static char get16(byte[] data, int offset, boolean bigEndian) {
		// Bytes 0x12, 0x34 give 0x1234 big endian and 0x3412 little endian; char keeps the result
		// unsigned.
		return (char) (bigEndian ? getU8(data, offset) << 8 | getU8(data, offset + 1)
				: getU8(data, offset + 1) << 8 | getU8(data, offset));
	}

	public static int get24(byte[] data, int offset, boolean bigEndian) {
		return bigEndian ? getU8(data, offset) << 16 | get16(data, offset + 1, true)
				: getU8(data, offset + 2) << 16 | get16(data, offset, false);
	}

	public static int get32(byte[] data, int offset, boolean bigEndian) {
		// All 32 bits land in the int, so values from 0x80000000 up come out negative.
		return bigEndian ? get16(data, offset, true) << 16 | get16(data, offset + 2, true)
				: get16(data, offset + 2, false) << 16 | get16(data, offset, false);
	}

	/** Whether the ARGB colour has full alpha. */
	public static boolean isFullyOpaque(int argb) {
		return PixelUtil.isAlphaFull(argb);
	}
}
