package com.base.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BlockingByteBufferTest
{
    @Test
    void bytesComeOutInOrderAcrossThreads() throws Exception
    {
        // A capacity of 4 against 1000 bytes makes the writer block whenever the buffer is full.
        // The bytes must still come out in order as the reads drain it.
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
        // An empty buffer fails the timed read after 20 ms instead of blocking. After close,
        // read() fails with ClosedException.
        assertThrows(BufferEmptyException.class, () -> buffer.readTimeout(20));
        buffer.close();
        assertThrows(ClosedException.class, () -> buffer.read());
    }

    @Test
    void aWaitingReaderGetsTheLastByteBeforeTheClose() throws Exception
    {
        for (int i = 0; i < 20; i++)
        {
            BlockingByteBuffer buffer = new BlockingByteBuffer(8);
            byte[] got = new byte[1];
            Thread reader = new Thread(() -> {
                try
                {
                    got[0] = buffer.read();
                }
                catch (ClosedException e)
                {
                }
            });
            reader.start();
            // Write and close only once the reader is parked inside read(), so they act on a
            // waiting reader. The 20 rounds give the race more chances to show.
            while (reader.getState() != Thread.State.WAITING)
                Thread.sleep(1);
            buffer.write((byte)7);
            // The close comes right behind the write, yet the waiting reader must still receive
            // the 7 and not ClosedException, which would leave got[0] at 0.
            buffer.close();
            reader.join();
            assertEquals(7, got[0]);
        }
    }
}
