package com.base.util;

/**
 * Thrown by a read of a {@link BlockingByteBuffer} that has been closed and holds no more data.
 */
public class ClosedException extends Exception
{
}
