package com.fenreren.engine;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.Memory;
import com.fenreren.engine.memory.ContentDecoder;

public class PixelUtil {
	
	/**
	 * Shift factor for 32-bit ARGB alpha channel.
	 */
	public static final int SHIFT_ALPHA = 24;
	/**
	 * Shift factor for 32-bit ARGB red channel.
	 */
	public static final int SHIFT_RED = 16;
	/**
	 * Shift factor for 32-bit ARGB green channel.
	 */
	public static final int SHIFT_GREEN = 8;
	/**
	 * Shift factor for 32-bit ARGB blue channel.
	 */
	public static final int SHIFT_BLUE = 0;
	/**
	 * 8-bit mask.
	 */
	public static final int MASK_BYTE = 0xFF;
	/**
	 * All bit set (byte type).
	 */
	public static final byte BYTE_ALL_BITS = (byte) 0xFF;
	/**
	 * Word mask for the alpha channel.
	 */
	public static final int MASK_ALPHA = 0xFF000000;
	/**
	 * Word mask for the red channel.
	 * */
	public static final int MASK_RED = 0x00FF0000;
	/**
	 * Word mask for the green channel.
	 */
	public static final int MASK_GREEN = 0x0000FF00;
	/**
	 * Word mask for the blue channel.
	 */
	public static final int MASK_LOW_BYTE = 0x000000FF;

	/**
	 * Read a 32-bit word at the index.
	 * @param basePtr Memory address to read the word.
	 * @param index The word index to read.
	 * @return A 32-bit word.
	 */
	public static int readWord(final ImageHandle basePtr, final int index) {
		// The index counts 4-byte words, so the shift turns it into a byte offset: index 3 reads
		// the bytes at address + 12. Indexes of 2^29 or more overflow.
		return basePtr.readInt(basePtr.getAddress() + (index << 2));
	}
	
	/**
	 * Write a 32-bit word at the index.
	 * @param basePtr Memory address to write the word.
	 * @param index The word index to write.
	 * @param value The word value.
	 */
	public static void writeWord(final ImageHandle basePtr, final int index, final int value) {
		basePtr.writeInt(basePtr.getAddress() + (index << 2), value);
	}
	
	/**
	 * Get a 32-bits integer, regarding endian target.
	 * @param basePtr Memory address to read the integer.
	 * @param offset An absolute offset.
	 * @param isIntel true for little-endian (Intel) byte order.
	 * @return A 32-bits integer.
	 */
	public static int readInt(final ImageHandle basePtr, final int offset, final boolean isIntel) {
		int value;

		if (isIntel) {
			// The masks keep each byte's own eight bits, so a sign-extended read cannot spill into
			// higher bytes. The top byte needs no mask because the shift by 24 pushes the extra
			// bits out. Bytes 78 56 34 12 give 0x12345678.
			value = (ContentDecoder.readByte(basePtr, offset) & MASK_BYTE) | (ContentDecoder.readByte(basePtr, offset + 1) << 8 & MASK_GREEN) |
					(ContentDecoder.readByte(basePtr, offset + 2) << 16 & MASK_RED) | (ContentDecoder.readByte(basePtr, offset + 3) << 24);
		} else {
			// Big-endian: the byte at offset is the most significant one.
			value = (ContentDecoder.readByte(basePtr, offset + 3) & MASK_BYTE) | (ContentDecoder.readByte(basePtr, offset + 2) << 8 & MASK_GREEN) |
					((ContentDecoder.readByte(basePtr, offset + 1)) << 16 & MASK_RED) | (ContentDecoder.readByte(basePtr, offset) << 24);
		}

		return value;
	}
	
	/**
	 * Get a char (16-bit integer), regarding endian target.
	 * @param basePtr Memory address to read char.
	 * @param offset An absolute offset.
	 * @param isIntel true for little-endian (Intel) byte order.
	 * @return A 16-bits integer.
	 */
	public static char readChar(final ImageHandle basePtr, final int offset, final boolean isIntel) {
		int value;

		if (isIntel) {
			value = (ContentDecoder.readByte(basePtr, offset) & MASK_BYTE) | (ContentDecoder.readByte(basePtr, offset + 1) << 8 & MASK_GREEN);
		} else {
			value = (ContentDecoder.readByte(basePtr, offset + 1) & MASK_BYTE) | (ContentDecoder.readByte(basePtr, offset) << 8 & MASK_GREEN);
		}

		// Only the low 16 bits are kept.
		return (char) value;
	}

	/**
	 * Read a byte at the offset.
	 * @param basePtr Memory address to read the byte.
	 * @param offset An absolute offset.
	 * @return The unsigned value of the byte read.
	 */
	public static int readByte(final ImageHandle basePtr, final int offset) {
		return (ContentDecoder.readByte(basePtr, offset) & MASK_BYTE);
	}

	/**
	 * Return the value as an unsigned byte.
	 * @param value The value to convert.
	 * @return value & MASK_BYTE
	 */
	public static int toUnsignedByte(final int value) {
		return value & MASK_BYTE;
	}

    /**
     * Read a byte from the memory. No handle required.
     * @param address The byte address. 
     * @return The unsigned value of the byte read.
     */
    public static int readMemoryByte(final int address) {
        return Memory.getInstance().readByte(address) & MASK_BYTE;
    }

    /**
     * Read a 24-bits value in Memory.
     * @param address The memory address.
     * @return A 32-bit integer := 00 + red + green + blue in Big-endian.
     */
    public static int read24Bit(final int address) {
        // The byte at address is the low (blue) byte, the same order write24Bit uses. Bytes 11 22
        // 33 give 0x332211.
        return (readMemoryByte(address)) | (readMemoryByte(address + 1) << 8) | (readMemoryByte(address + 2) << 16);
    }

    /**
     * Write 3 bytes in Memory encoded in a 32-bit integer.
     * @param address The memory address.
     * @param rgb A 32-bit integer := 00 + red + green + blue in Big-endian
     */
    public static void write24Bit(final int address, final int rgb) {
    	// The top byte of rgb is never written.
    	final byte blue = (byte) (rgb);
		final byte green = (byte) (rgb >> 8);
		final byte red = (byte) (rgb >> 16);
		Memory.getInstance().writeByte(address, blue);
		Memory.getInstance().writeByte(address + 1, green);
		Memory.getInstance().writeByte(address + 2, red);
    }

	/*
	 * Bit-manipulation
	 */
	
	public static int alignUp(final int value, final int mask) {
		// mask must be a power of two. For example, alignUp(13, 8) = (13 + 7) & ~7 = 16, and
		// values that are already aligned come back unchanged.
		return alignMask(value, mask - 1);
	}
	
	public static int alignMask(final int value, final int mask) {
		// mask must be one less than a power of two, otherwise bits inside the value are cleared.
		return (value + mask) & ~mask;
	}
	
	public static int getPixelMask(final int depth) {		
		// Depth 1 gives 7, 2 gives 3, 4 gives 1 and 8 gives 0. Odd depths share the mask of depth
		// - 1.
		return (0b111 >>> (depth >> 1));
	}
	
	public static boolean hasBits(final byte self, final int flag) {
		// True only when every bit of flag is set, so a flag of 0 always matches.
		return (self & flag) == flag;
	}
	
	public static byte setBits(final byte self, final int flag) {
		return (byte) (self | flag);
	}
	
	public static byte clearBits(final byte self, final int flag) {
		return (byte) (self & ~flag);
	}
	
	public static byte updateBits(final byte self, final int flag, final boolean set) {
		return set ? setBits(self, flag) : clearBits(self, flag);
	}
	
	public static byte extractBits(final byte self, final int offset, final int mask) {
		return (byte) ((self >> offset) & mask);
	}
	
	public static byte insertBits(final byte self, final int offset, final int mask, final int bits) {
		// Bits of the argument outside mask are dropped. For example, self 1010_0000, offset 4,
		// mask 11, bits 01 gives 1001_0000.
		return setBits(clearBits(self, mask << offset), (bits & mask) << offset);
	}
	
	/*
	 * Alpha Bitmap
	 */
	public static int applyAlphaSafe(final int pixel) {
		return pixel & ~MASK_ALPHA;
	}
	

	public static boolean isAlphaFull(final int pixel) {
		// getAlpha returns 0..255, and the byte cast turns 255 into ~0.
		return isAllOnes((byte) getAlpha(pixel));
	}
	
	public static boolean isAlphaZero(final int pixel) {
		return isZero((byte) getAlpha(pixel));
	}
	
	public static boolean isAllOnes(final byte value) {
		return value == (byte) ~0;
	}
	
	public static boolean isZero(final byte value) {
		return value == 0;
	}
	
	public static int getAlpha(final int pixel)	{
		// The unsigned shift gives 0..255, while getSignedAlpha gives -128..127 (0xFF becomes -1).
		return pixel >>> SHIFT_ALPHA;
	}
	
	public static int getSignedAlpha(final int pixel) {
		return pixel >> SHIFT_ALPHA;
	}

	public static int getRed(final int pixel) {
		return (pixel >> SHIFT_RED) & MASK_BYTE;
	}

	public static int getGreen(final int pixel) {
		return (pixel >> SHIFT_GREEN) & MASK_BYTE;
	}

	public static int getBlue(final int pixel) {
		return pixel & MASK_BYTE;
	}
	
	public static int packRgb(final int red, final int green, final int blue) {
		// Components are not masked. Each must lie in 0..255, or it spills into the neighbouring
		// channel.
		return (red << SHIFT_RED | green << SHIFT_GREEN | blue << SHIFT_BLUE);
	}
	
	public static int packArgb(final int alpha, final int red, final int green, final int blue) {
		return combineAlpha(alpha, packRgb(red, green, blue));
	}
	
	public static int combineAlpha(final int alpha, final int pixel) {
		// Only the low 8 bits of alpha survive the shift. Any alpha bits already in pixel are ORed
		// in, not replaced.
		return (alpha << SHIFT_ALPHA) | pixel;
	}
	
	public static int applyAlpha(final int alpha, final int source) {
		return combineAlpha(alpha, source);
	}
	
	public static int applyAlphaNibble(final int alpha, final int source) {
		// Scales 0..15 to 0..255: 0xF gives 0xFF and 0x8 gives 0x88.
		return combineAlpha(alpha * 0x11, source);
	}
	
	public static int applyAlphaQuarter(final int alpha, final int source) {
		// Scales 0..3 to 0..255: 3 gives 0xFF.
		return combineAlpha(alpha * 0x55, source);
	}
	
	public static int applyAlphaFull(final int alpha, final int source) {
		// Only 0 and 1 are in range; they give 0x00 and 0xFF.
		return combineAlpha(alpha * 0xFF, source);
	}
	
	public static int packOpaqueRgb(final int red, final int green, final int blue)	{
		return 0xFF000000 | packRgb(red, green, blue);
	}
	
	public static int makeOpaque(final int pixel) {
		return 0xFF000000 | pixel;
	}
	
	public static int toGray(final int pixel) {
		return luminance(getRed(pixel), getGreen(pixel), getBlue(pixel));
	}
	
	public static int luminance(final int red, final int green, final int blue) {
		// The weights sum to 16384 = 2^14, so white (255, 255, 255) maps to 255. They are about
		// 0.2126, 0.7152 and 0.0722.
		return (red * 3483 + green * 11718 + blue * 1183) >> 14;
	}
	
	/*
	 * Endianess
	 */

	public static char toBigEndianChar(final char value) {
		if (!GraphicsEngine.EmbIsBigEndian)
			return ContentDecoder.toChar(ContentDecoder.lowByte(value), ContentDecoder.highByte(value));
		return value;
	}
	
	public static int toBigEndianInt(int value) {
		if (!GraphicsEngine.EmbIsBigEndian)
			return ContentDecoder.toInt(toBigEndianChar(ContentDecoder.lowChar(value)), toBigEndianChar(ContentDecoder.highChar(value)));
		return value;
	}
	
	public static boolean isMemoryXYLayout() {
		return GraphicsEngine.EmbIsMemoryXYLayout;
	}
	
	public static boolean isByteXYLayout() {
		return GraphicsEngine.EmbIsByteXYLayout;
	}
	
	/*
	 * Memory-layout
	 */
	
	public static int selectByMemoryLayout(final int xValue, final int yValue) {
		if (isMemoryXYLayout())
			return xValue;
		return yValue;
	}
	
	public static int selectByByteLayout(final int xValue, final int yValue) {
		if (isByteXYLayout())
			return xValue;
		return yValue;
	}

	/**
	 * Tell if the type is supported.
	 */
	public static boolean isSupportedType(final int type) {
		// Only types 1, 2, 5 and 7 are refused. Any other value, negative ones included, passes.
		switch (type) {
			case 1:
			case 2:
			case 5:
			case 7:
				return false;

			default:
				return true;
		}
	}

	/*
	 * Util
	 */
	
	public static int min(final int a, final int b) {
		return a > b ? b : a;
	}
	
	public static int max(final int a, final int b) {
		return a < b ? b : a;
	}

}
