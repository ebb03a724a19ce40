/*
 * Walks a byte array in order: a cursor starts at zero, and each read fetches at the cursor and
 * then advances it by the value's byte width; setPosition and skip move the cursor without
 * reading.
 */
package com.fenreren.graphics.image.pixels;

/**
 * Sequential reader that advances its position after each read.
 */
public class StreamReader extends ByteReader
{
    private int position;

    public StreamReader(byte[] bytes, boolean bigEndian)
    {
        super(bytes, bigEndian);
        this.position = 0;
    }

    public void setPosition(int pos)
    {
        position = pos;
    }

    /**
     * A negative delta steps back; at position 10, skip(-4) leaves position 6.
     */
    public void skip(int delta)
    {
        position += delta;
    }

    public byte readByte()
    {
        byte b = super.getByte(position);
        position += 1;
        return b;
    }

    public int readU8()
    {
        int b = super.getU8(position);
        position += 1;
        return b;
    }

    public int readU16()
    {
        int b = super.getU16Unsigned(position);
        position += 2;
        return b;
    }

    /**
     * From position 0, readU16 then readU24 leaves the position at 5.
     */
    public int readU24()
    {
        int b = super.getU24Unsigned(position);
        position += 3;
        return b;
    }

    public int readInt32()
    {
        int b = super.getInt32(position);
        position += 4;
        return b;
    }
}
