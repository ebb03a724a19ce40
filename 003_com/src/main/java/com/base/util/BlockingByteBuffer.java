/*
 * Passes bytes from writers to readers through a circular array that doubles when full instead of
 * blocking, so only readers ever wait. writePos and readPos both point at the last slot used. The
 * buffer is therefore empty when they are equal, and it holds at most length - 1 bytes before
 * growing. Every method synchronizes on the private lock; write wakes one waiting reader per byte
 * and close wakes them all.
 */
package com.base.util;

public class BlockingByteBuffer
{
    private byte[] buffer;
    private int    writePos;
    private int    readPos;
    private boolean closed;

    private Object lock;

    public BlockingByteBuffer(int size)
    {
        buffer    = new byte[size];
        lock      = new Object();
    }

    public void write(byte b)
    {
        synchronized (lock)
        {
            int nextWritePos = writePos + 1;
            if (nextWritePos == buffer.length)
                nextWritePos = 0;
            // Storing here would make the two positions equal, and the buffer would then look
            // empty, so the array is doubled first.
            if (nextWritePos == readPos)
            {
                byte[] newBuffer = new byte[buffer.length * 2];
                if (writePos > readPos)
                {
                    // With writePos ahead of readPos, the next slot wraps onto readPos only when
                    // writePos is the last index and readPos is 0; the unread bytes already sit in
                    // order at 1..length-1 and keep their indices.
                    if (writePos == buffer.length - 1 && readPos == 0)
                    {
                        System.arraycopy(buffer, 1, newBuffer, 1, buffer.length - 1);
                        nextWritePos = writePos + 1;
                    }
                    else
                        throw new RuntimeException();
                }
                else
                {
                    // Unread bytes run from readPos+1 to the end, then from 0 to writePos, and are
                    // laid out in order from index 1 with readPos reset to 0. Example: length 4,
                    // readPos 2, writePos 1 copies slots 3, 0, 1 to 1, 2, 3, and the next write
                    // lands at 4.
                    int l = buffer.length - (readPos + 1);
                    System.arraycopy(buffer, readPos + 1, newBuffer, 1, l);
                    System.arraycopy(buffer, 0, newBuffer, 1 + l, writePos + 1);
                    readPos      = 0;
                    nextWritePos = buffer.length;
                }
                buffer = newBuffer;
            }
            buffer[writePos = nextWritePos] = b;
            lock.notify();
        }
    }

    public byte read()
        throws ClosedException
    {
        try
        {
            // With timeout 0 the BufferEmptyException branch in readTimeout is never taken, so
            // this catch does not fire from that call.
            return readTimeout(0);
        }
        catch (BufferEmptyException be)
        {
            throw new RuntimeException();
        }
    }

    public byte readTimeout(int timeout)
        throws ClosedException, BufferEmptyException
    {
        synchronized (lock)
        {
            // Timeout 0 waits with no limit and loops again after any wakeup that brings no data;
            // bytes written before close are still returned, because closed is only checked while
            // the buffer is empty.
            while (writePos == readPos)
            {
                if (closed)
                    throw new ClosedException();

                try
                {
                    lock.wait(timeout);
                }
                catch (InterruptedException ie)
                {
                    // wait clears the thread's interrupt status when it throws, and the interrupt
                    // surfaces here as an unchecked exception.
                    throw new RuntimeException();
                }

                if (closed && writePos == readPos)
                    throw new ClosedException();
                // With a nonzero timeout, a single empty wakeup ends the call, whether it came
                // from the timeout or not.
                if (writePos == readPos && timeout != 0)
                    throw new BufferEmptyException();
            }
            int nextReadPos = readPos + 1;
            if (nextReadPos == buffer.length)
                nextReadPos = 0;
            return buffer[readPos = nextReadPos];
        }
    }

    public boolean hasData()
    {
        synchronized (lock)
        {
            return writePos != readPos;
        }
    }

    public void close()
    {
        synchronized (lock)
        {
            // write does not check this flag; closing only ends the waits of readers once the
            // buffer is empty.
            closed = true;
            lock.notifyAll();
        }
    }
}
