package com.base.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BlockingByteBufferTest
{
    @Test
    void bytesComeOutInOrderAcrossThreads() throws Exception
    {
        BlockingByteBuffer buffer = new BlockingByteBuffer(4);
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 1000; i++)
                buffer.write((byte)i);
        });
        writer.start();
        for (int i = 0; i < 1000; i++)
            assertEquals((byte)i, buffer.readTimeout(5000));
        writer.join();
        assertFalse(buffer.hasData());
    }

    @Test
    void emptyAndClosed()
    {
        BlockingByteBuffer buffer = new BlockingByteBuffer(8);
        assertThrows(BufferEmptyException.class, () -> buffer.readTimeout(20));
        buffer.close();
        assertThrows(ClosedException.class, () -> buffer.read());
    }
}
