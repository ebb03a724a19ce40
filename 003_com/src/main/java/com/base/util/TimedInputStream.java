/*
 * Adapts a plain InputStream to TimedReadable by bounding each blocking read with a TimeoutGuard
 * given the stream and the timeout. Each read starts the guard, reads, then stops the guard. An
 * IOException becomes a TimeoutException when the guard reports it expired.
 */
package com.base.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeoutException;

class TimedInputStream implements TimedReadable
{
    private InputStream stream;

    public TimedInputStream(InputStream stream)
    {
        this.stream = stream;
    }

    /**
     * Does nothing, so the wrapped stream stays open and remains the caller's to close.
     */
    @Override
    public void close()
    {
    }

    @Override
    public int readByte(long timeout)
        throws TimeoutException, IOException
    {
        TimeoutGuard guard = new TimeoutGuard(stream, timeout);

        guard.start();
        try
        {
            int value = stream.read();
            guard.stop();
            return value;
        }
        catch (IOException e)
        {
            // Stopping before the check lets hasExpired tell a timeout from an ordinary I/O
            // failure, which is rethrown unchanged.
            guard.stop();
            if (guard.hasExpired())
                throw new TimeoutException();
            throw e;
        }
    }

    @Override
    public int readBytes(byte[] buf, int off, int len, long timeout)
        throws IOException, TimeoutException
    {
        TimeoutGuard guard = new TimeoutGuard(stream, timeout);

        guard.start();
        try
        {
            int count = stream.read(buf, off, len);
            guard.stop();
            return count;
        }
        catch (IOException e)
        {
            guard.stop();
            if (guard.hasExpired())
                throw new TimeoutException();
            throw e;
        }
    }
}
