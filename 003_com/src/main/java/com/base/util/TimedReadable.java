package com.base.util;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * A source of bytes whose reads give up after a time, in milliseconds.
 */
interface TimedReadable
{
    void close();

    int readByte(long timeout)
        throws TimeoutException, IOException;

    int readBytes(byte[] buf, int off, int len, long timeout)
        throws IOException, TimeoutException;
}
