package com.fenreren.graphics.image;

import com.fenreren.engine.memory.Memory;
import com.fenreren.engine.PixelUtil;

/**
 * Reads and writes pixels of 4, 2 or 1 bits packed in bytes of memory at xOffset. width is
 * multiplied by the unpacked coordinate, so it counts bytes, not pixels.
 */
public class PixelBitPacker
{
    /**
     * Each DEPTH is the log2 of the pixels a byte holds (2, 4 or 8), so shifting a coordinate
     * right by it gives the byte.
     */
    public static final int DEPTH_ONE = 1;
    public static final int DEPTH_TWO = 2;
    public static final int DEPTH_THREE = 3;

    public static final int ROW_STEP_ONE = 1;
    public static final int ROW_STEP_THREE = 3;

    public static final int MASK_SEVEN = 7;
    public static final int MASK_NIBBLE = 0xF;

    // Value masks for pairs and bits
    public static final int STEP_THREE = 3;
    public static final int STEP_ONE = 1;

    // Returns nibble
    public static byte readNibble(int xOffset, int x, int y, int width)
    {
        int index = nibbleIndex(x, y, width);
        int shift = nibbleShift(x, y);
        return extractBits(xOffset, index, shift, MASK_NIBBLE);
    }

    // Returns pair
    public static byte readPair(int xOffset, int x, int y, int width)
    {
        int index = pairIndex(x, y, width);
        int shift = pairShift(x, y);
        // STEP_THREE serves as the 2-bit mask of a pair.
        return extractBits(xOffset, index, shift, STEP_THREE);
    }

    // Returns a bit
    public static byte readBit(int xOffset, int x, int y, int width)
    {
        int index = bitIndex(x, y, width);
        int shift = bitShift(x, y);
        return extractBits(xOffset, index, shift, STEP_ONE);
    }

    // Returns nibble
    public static byte readNibbleAlt(int xOffset, int x, int y, int width)
    {
        int index = altNibbleIndex(x, y, width);
        int shift = altNibbleShift(x, y);
        return extractBits(xOffset, index, shift, MASK_NIBBLE);
    }

    // Returns pair
    public static byte readPairAlt(int xOffset, int x, int y, int width)
    {
        int index = altPairIndex(x, y, width);
        int shift = altPairShift(x, y);
        return extractBits(xOffset, index, shift, STEP_THREE);
    }

    // Returns a bit
    public static byte readBitAlt(int xOffset, int x, int y, int width)
    {
        int index = altBitIndex(x, y, width);
        int shift = altBitShift(x, y);
        return extractBits(xOffset, index, shift, STEP_ONE);
    }

    // Writes a nibble
    public static void writeNibble(int xOffset, int x, int y, int width, byte value)
    {
        int index = nibbleIndex(x, y, width);
        int shift = nibbleShift(x, y);
        storeBits(xOffset, index, shift, MASK_NIBBLE, value);
    }

    // Writes a pair
    public static void writePair(int xOffset, int x, int y, int width, byte value)
    {
        int index = pairIndex(x, y, width);
        int shift = pairShift(x, y);
        storeBits(xOffset, index, shift, STEP_THREE, value);
    }

    // Writes a bit
    public static void writeBit(int xOffset, int x, int y, int width, byte value)
    {
        int index = bitIndex(x, y, width);
        int shift = bitShift(x, y);
        storeBits(xOffset, index, shift, STEP_ONE, value);
    }

    // Returns the nibble index in the table
    private static int nibbleIndex(int x, int y, int width)
    {
        return computeIndex(x, y, width, DEPTH_ONE);
    }

    // Returns the pair index in the table
    private static int pairIndex(int x, int y, int width)
    {
        return computeIndex(x, y, width, DEPTH_TWO);
    }

    // Returns the bit index in the table
    private static int bitIndex(int x, int y, int width)
    {
        return computeIndex(x, y, width, DEPTH_THREE);
    }

    /**
     * The packed coordinate is divided by 2, 4 or 8: with DEPTH_TWO, x = 13 falls in byte 3 (13
     * >>> 2). The two arguments are the line-major and the column-major index, and PixelUtil picks
     * one.
     */
    private static int computeIndex(int x, int y, int width, int shift)
    {
        if (PixelUtil.isByteXYLayout())
        {
            int xShifted = x >>> shift;
            return PixelUtil.selectByMemoryLayout(xShifted + y * width, xShifted * width + y);
        }
        else
        {
            int yShifted = y >>> shift;
            return PixelUtil.selectByMemoryLayout(yShifted * width + x, yShifted + x * width);
        }
    }

    // Returns the nibble index in the table
    private static int altNibbleIndex(int x, int y, int width)
    {
        return linearIndex(x, y, width, DEPTH_ONE);
    }

    // Returns the pair index in the table
    private static int altPairIndex(int x, int y, int width)
    {
        return linearIndex(x, y, width, DEPTH_TWO);
    }

    // Returns the bit index in the table
    private static int altBitIndex(int x, int y, int width)
    {
        return linearIndex(x, y, width, DEPTH_THREE);
    }

    /**
     * Always packs x and indexes line by line, with no layout choice: x = 13, y = 2, width = 10,
     * DEPTH_THREE gives 1 + 20 = 21.
     */
    private static int linearIndex(int x, int y, int width, int shift)
    {
        int xShifted = x >>> shift;
        return xShifted + y * width;
    }

    // Returns the index shift
    private static int nibbleShift(int x, int y)
    {
        return maskedShift(x, y, DEPTH_ONE, ROW_STEP_ONE);
    }

    // Returns the index shift
    private static int pairShift(int x, int y)
    {
        return maskedShift(x, y, DEPTH_TWO, ROW_STEP_THREE);
    }

    // Returns the index shift
    private static int bitShift(int x, int y)
    {
        return maskedShift(x, y, DEPTH_THREE, MASK_SEVEN);
    }

    /**
     * Bit position of the pixel in its byte, the first pixel in the low bits: nibbles shift by 0
     * or 4, pairs by 0, 2, 4 or 6, bits by 0 to 7. The coordinate masked is the one
     * PixelUtil.selectByByteLayout picks.
     */
    private static int maskedShift(int x, int y, int depth, int mask)
    {
        return (PixelUtil.selectByByteLayout(x, y) & mask) << (ROW_STEP_THREE - depth);
    }

    // Returns the nibble index shift
    private static int altNibbleShift(int x, int y)
    {
        return maskShift(x, y, DEPTH_ONE, ROW_STEP_ONE);
    }

    // Returns the pair index shift
    private static int altPairShift(int x, int y)
    {
        return maskShift(x, y, DEPTH_TWO, ROW_STEP_THREE);
    }

    // Returns the bit index shift
    private static int altBitShift(int x, int y)
    {
        return maskShift(x, y, DEPTH_THREE, MASK_SEVEN);
    }

    /**
     * Same as maskedShift but always on x: the pair of x = 13 shifts by (13 & 3) << 1 = 2.
     */
    private static int maskShift(int x, int y, int depth, int mask)
    {
        return (x & mask) << (ROW_STEP_THREE - depth);
    }

    // Extracts (step) bits from the byte located at xOffset + index
    private static byte extractBits(int xOffset, int index, int shift, int mask)
    {
        byte value = Memory.getInstance().readByte(xOffset + index);
        // The byte is signed, so the shift copies its sign bit in and the mask drops those bits.
        // 0xA5 shifted by 4 for a nibble gives 0xFA, masked to 0xA.
        return (byte)((byte)(value >> shift) & mask);
    }

    // Sets (step) bits from nbbit in the byte located at xOffset + index
    private static void storeBits(int xOffset, int index, int shift, int mask, byte value)
    {
        // The byte is read first so insertBits can merge the new value with the other pixels
        // sharing it.
        byte oldValue = Memory.getInstance().readByte(xOffset + index);
        byte newValue = PixelUtil.insertBits(oldValue, shift, mask, value);
        Memory.getInstance().writeByte(xOffset + index,
                                   newValue);
    }
}
