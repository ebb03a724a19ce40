/*
 * Gives typed access to a font header held in a MemoryStruct through static methods, each of which
 * takes the record and reads or writes one fixed offset. Bytes 0 to 7 identify the format. Byte 8
 * packs the pixel depth and a row-size factor, and byte 9 packs flag bits and the range bound
 * size. Chars from offset 0x0a onwards hold sizes, counts and table offsets, converted through
 * PixelUtil. The class keeps no state beyond the struct itself, so the calls do not depend on each
 * other's order.
 */
package com.fenreren.graphics.font;

import com.fenreren.engine.memory.MemoryStruct;
import com.fenreren.engine.memory.ImageHandle;

import com.fenreren.engine.PixelUtil;

public class GlyphHeader extends MemoryStruct
{
	private static final int HEADER_SIZE = 12;
	private static final int FIELD_BITS = 3;
	private static final int SIZE_SHIFT = 2;
	private static final int DEFAULT_FIELD = 0x0000;
	private static final int BIT_128 = 0x80;
	private static final int BIT_64 = 0x40;
	private static final int BIT_32 = 0x20;
	private static final int BIT_16 = 0x10;
	private static final int NAME_LENGTH = 12;
	private static final int HEIGHT_SHIFT = 0x0002;
	
	// Offsets (relative to start of glyph)
	public static final int OFFSET_ZERO = 0x0000;
	public static final int OFFSET_ONE = 0x0001;
	public static final int OFFSET_TWO = 0x0002;
	public static final int OFFSET_THREE = 0x0003;
	public static final int OFFSET_FOUR = 0x0004;
	public static final int OFFSET_FIVE = 0x0005;
	public static final int OFFSET_SIX = 0x0006;
	public static final int OFFSET_SEVEN = 0x0007;
	public static final int OFFSET_EIGHT = 0x0008;
	public static final int OFFSET_NINE = 0x0009;
	public static final int OFFSET_TEN = 0x000a;
	public static final int OFFSET_TWELVE = 0x000c;
	public static final int OFFSET_FOURTEEN = 0x000e;
	public static final int OFFSET_SIXTEEN = 0x0010;
	public static final int OFFSET_EIGHTEEN = 0x0012;
	public static final int OFFSET_TWENTY = 0x0014;
	public static final int OFFSET_TWENTY_ONE = 0x0015;
	public static final int OFFSET_TWENTY_TWO = 0x0016;
	public static final int OFFSET_TWENTY_THREE = 0x0017;
	public static final int OFFSET_TWENTY_FOUR = 0x0018;
	public static final int OFFSET_TWENTY_SIX = 0x001a;
	public static final int OFFSET_TWENTY_EIGHT = 0x001c;
	public static final int OFFSET_THIRTY = 0x001e;
	public static final int OFFSET_THIRTY_TWO = 0x0020;
	public static final int OFFSET_THIRTY_SIX = 0x0024;

	/**
	 * Each constructor passes its arguments to MemoryStruct unchanged; Java picks the char or int
	 * overload from the argument's static type, so a char value and an int of the same number
	 * select different constructors.
	 */
	public GlyphHeader(char bitSize)
	{
		super(bitSize);
	}

	public GlyphHeader(int size)
	{
		super(size);
	}
	
	public GlyphHeader(ImageHandle image, char baselineOffset)
	{
		super(image, baselineOffset);
	}

	public GlyphHeader(ImageHandle image, int off)
	{
		super(image, off);
	}

	/**
	 * All eight bytes must match; the short-circuiting && stops at the first mismatch and returns
	 * false.
	 */
	public static boolean isValid(GlyphHeader record)
	{
		// header magic followed by the format version 7
		return record.getByte(0) == 'M'
			&& record.getByte(1) == 'E'
			&& record.getByte(2) == 'J'
			&& record.getByte(3) == '_'
			&& record.getByte(4) == 'F'
			&& record.getByte(5) == 'N'
			&& record.getByte(6) == 'T'
			&& record.getByte(7) == 0x07;
	}

	/**
	 * Byte 9 carries independent flags: 0x20 here, and 0x40, 0x80 and 0x10 below, each tested on
	 * its own by PixelUtil.hasBits, so setting one leaves the others readable.
	 */
	public static boolean isWide(GlyphHeader record)
	{
		return PixelUtil.hasBits(record.getByte(0x0009), BIT_32);
	}

	/**
	 * The bit field read from byte 9 is offset by one, so a stored 0 gives a size of 1.
	 */
	public static int getRangeBoundSize(GlyphHeader record)
	{
		return PixelUtil.extractBits(record.getByte(0x0009), SIZE_SHIFT, FIELD_BITS) + 1;
	}

	public static boolean hasIntOffsets(GlyphHeader record)
	{
		return PixelUtil.hasBits(record.getByte(0x0009), BIT_64);
	}

	public static boolean usesExternal(GlyphHeader record)
	{
		return PixelUtil.hasBits(record.getByte(0x0009), BIT_128);
	}

	public static boolean isFixedWidth(GlyphHeader record)
	{
		return PixelUtil.hasBits(record.getByte(0x0009), BIT_16);
	}

	/**
	 * The field read from byte 8 is a power-of-two exponent: a stored 0 gives 1 bit per pixel, 2
	 * gives 4 and 3 gives 8.
	 */
	public static int getBitsPerPixel(GlyphHeader record)
	{
		return 1 << PixelUtil.extractBits(record.getByte(0x0008), DEFAULT_FIELD, FIELD_BITS);
	}

	/**
	 * Depths other than 2, 4 and 8, including 1, fall through to the default code, so every depth
	 * yields a format byte.
	 */
	public static byte getFormat(GlyphHeader record)
	{
		switch (getBitsPerPixel(record))
		{
			case 2: return 0x15;
			case 4: return 0x14;
			case 8: return 0x13;
			case 1:
			default: return 0x16;
		}
	}

	/**
	 * The second field of byte 8, plus 2, scales the glyph height; for example, a stored 1 with a
	 * height of 16 gives (1 + 2) * 16 = 48.
	 */
	public static int getRowStride(GlyphHeader record)
	{
		return (PixelUtil.extractBits(record.getByte(0x0008), HEIGHT_SHIFT, FIELD_BITS) + 2) * getHeight(record);
	}

	public static char getCharWidth(GlyphHeader record)
	{
		return PixelUtil.toBigEndianChar(record.getChar(0x000a));
	}

	public static char getFlags(GlyphHeader record)
	{
		return PixelUtil.toBigEndianChar(record.getChar(0x000c));
	}

	public static char getBaseline(GlyphHeader record)
	{
		return PixelUtil.toBigEndianChar(record.getChar(0x000e));
	}

	public static char getHeight(GlyphHeader record)
	{
		return PixelUtil.toBigEndianChar(record.getChar(0x0010));
	}

	/**
	 * The char at 0x12 counts only when the external flag in byte 9 is set; otherwise the length
	 * is 0, whatever those bytes hold.
	 */
	public static char getDataLength(GlyphHeader record)
	{
		return usesExternal(record) ? PixelUtil.toBigEndianChar(record.getChar(0x0012)) : (char)0x00;
	}

	public static int getIdentifierCount(GlyphHeader record)
	{
		return PixelUtil.toUnsignedByte((int) record.getByte(0x0014));
	}

	public static int getDescriptorLength(GlyphHeader record)
	{
		return PixelUtil.toUnsignedByte((int) record.getByte(0x0015));
	}

	public static int getSpaceWidth(GlyphHeader record)
	{
		return PixelUtil.toUnsignedByte((int) record.getByte(0x0016));
	}

	public static int getTabWidth(GlyphHeader record)
	{
		return PixelUtil.toUnsignedByte((int) record.getByte(0x0017));
	}

	public static int getRangeTableOffset(GlyphHeader record)
	{
		return PixelUtil.toBigEndianChar(record.getChar(0x0018));
	}

	public static int getRangeCount(GlyphHeader record)
	{
		return PixelUtil.toBigEndianChar(record.getChar(0x001a));
	}

	public static int getIndexTableOffset(GlyphHeader record)
	{
		return PixelUtil.toBigEndianChar(record.getChar(0x001c));
	}

	public static int getIdentifiersOffset(GlyphHeader record)
	{
		return PixelUtil.toBigEndianChar(record.getChar(0x001e));
	}

	public static char getDescriptorOffset(GlyphHeader record)
	{
		return PixelUtil.toBigEndianChar(record.getChar(OFFSET_THIRTY_SIX));
	}

	/**
	 * Sets the external flag before storing the id at 0x20, so usesExternal and getDataLength
	 * treat the record as external from then on; the id goes through PixelUtil.toBigEndianInt here
	 * on write and in getExternalId on read.
	 */
	public static void setExternalId(GlyphHeader record, int id)
	{
		record.set(0x0009, PixelUtil.setBits(record.getByte(0x0009), BIT_128));
		record.set(0x0020, PixelUtil.toBigEndianInt(id));
	}

	/**
	 * Checks whether the stored external id equals the given one.
	 */
	public static boolean matchesExternalId(GlyphHeader record, int expectedId)
	{
		return expectedId == getExternalId(record);
	}

	public static int getExternalId(GlyphHeader record)
	{
		return PixelUtil.toBigEndianInt(record.getInt(0x0020));
	}

}
