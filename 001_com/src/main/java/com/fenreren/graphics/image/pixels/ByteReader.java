/*
 * Reads single bytes and 16-, 24- and 32-bit values from a byte array at given offsets, in the
 * byte order fixed at construction.
 */
package com.fenreren.graphics.image.pixels;

import com.fenreren.microbsp.microui.Tools;

public class ByteReader
{
    public final byte[] bytes;
    public final boolean bigEndian;

    public ByteReader(byte[] bytes, boolean bigEndian)
    {
        this.bytes = bytes;
        this.bigEndian = bigEndian;
    }

    public byte getByte(int pos)
    {
        return bytes[pos];
    }

    public int getU8(int pos)
    {
        return Tools.getU8(bytes, pos);
    }

    public char getU16(int pos)
    {
        return Tools.get16(bytes, pos, bigEndian);
    }

    public int getU16Unsigned(int pos)
    {
        return getU16(pos) & 0xFFFF;
    }

    public int getU24(int pos)
    {
        return Tools.get24(bytes, pos, bigEndian);
    }

    /**
     * The mask keeps the low 24 bits, clearing any higher bits the 24-bit read returns.
     */
    public int getU24Unsigned(int pos)
    {
        return getU24(pos) & 0xFFFFFF;
    }

    public int getInt32(int pos)
    {
        return Tools.get32(bytes, pos, bigEndian);
    }
}
