/*
 * Reads the five metrics of one glyph record from the shared Memory instance, given the record's
 * base address and whether the record is wide. Each public getter names a field slot, and
 * resolveGlyph picks the layout: narrow records hold one byte per field at offsets 0 to 4, decoded
 * by ContentDecoder, and wide records hold one char per field at offsets 0, 2, 4, 6 and 8, passed
 * through PixelUtil.toBigEndianChar.
 */
package com.fenreren.graphics.font;

import com.fenreren.engine.memory.Memory;
import com.fenreren.engine.memory.ContentDecoder;

import com.fenreren.engine.PixelUtil;

public class GlyphCodes
{
	public static final int FLAG_DEFAULT = 0x2;
    private static final int OFFSET_BASE = 0x0000; /* 0 */
    private static final int OFFSET_ONE = 0x0001; /* 1 */
    private static final int OFFSET_TWO = 0x0002; /* 2 */
    private static final int OFFSET_THREE = 0x0003; /* 3 */
    private static final int OFFSET_FOUR = 0x0004; /* 4 */
    private static final int OFFSET_FIVE = 0x0005; /* 5 */
    private static final int OFFSET_ZERO = 0x0000; /* 0 */
    private static final int SHIFT_TWO = 0x0002; /* 2 */
    private static final int SHIFT_FOUR = 0x0004; /* 4 */
    private static final int OFFSET_SIX = 0x0006; /* 6 */
    private static final int OFFSET_EIGHT = 0x0008; /* 8 */
    private static final int OFFSET_TEN = 0x000a; /* 10 */

    /**
     * Matches the layouts read below: five one-byte fields make 5 and five two-byte fields make
     * 10, so a caller can step from one record to the next by this size.
     */
    public static int sizeFor(boolean wide)
    {
        return wide ? 10 : 5;
    }

    public static int getAdvance(int base, boolean wide)
    {
        return resolveGlyph(base, wide, 0x0000, 0x0000);
    }

    public static int getWidth(int base, boolean wide)
    {
        return resolveGlyph(base, wide, 0x0002, 0x0001);
    }

    public static int getHeight(int base, boolean wide)
    {
        return resolveGlyph(base, wide, 0x0004, 0x0002);
    }

    public static int getXOffset(int base, boolean wide)
    {
        return resolveGlyph(base, wide, 0x0006, 0x0003);
    }

    public static int getYOffset(int base, boolean wide)
    {
        return resolveGlyph(base, wide, 0x0008, 0x0004);
    }

    /**
     * For example, getHeight(base, true) reads the char at base + 4, while getHeight(base, false)
     * reads the byte at base + 2.
     */
    private static int resolveGlyph(int address, boolean wide, int wideOffset, int offset)
    {
        return wide ? readWideValue(address, wideOffset) : readValue(address, offset);
    }

    private static int readValue(int address, int offset)
    {
        return ContentDecoder.decode(Memory.getInstance().readByte(address + offset));
    }

    private static int readWideValue(int address, int offset)
    {
        return PixelUtil.toBigEndianChar(Memory.getInstance().readChar(address + offset));
    }
}
