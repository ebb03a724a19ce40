/*
 * Shifts every positional read by a settable base offset before handing it to ByteReader, so
 * callers index relative to a chosen start within the same byte array.
 */
package com.fenreren.graphics.image.pixels;

public class OffsetByteReader extends ByteReader
{
    private int offset;

    public OffsetByteReader(byte[] bytes, boolean bigEndian)
    {
        super(bytes, bigEndian);
    }

    /**
     * The offset starts at zero; after setOffset(16), getU8(2) reads index 18.
     */
    public void setOffset(int off)
    {
        offset = off;
    }

    @Override public byte getByte(int pos)
    {
        return super.getByte(offset + pos);
    }

    @Override public int getU8(int pos)
    {
        return super.getU8(offset + pos);
    }

    @Override public char getU16(int pos)
    {
        return super.getU16(offset + pos);
    }

    @Override public int getU24(int pos)
    {
        return super.getU24(offset + pos);
    }

    @Override public int getInt32(int pos)
    {
        return super.getInt32(offset + pos);
    }
}
