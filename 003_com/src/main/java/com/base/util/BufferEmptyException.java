package com.base.util;

/**
 * Thrown by {@link BlockingByteBuffer#readTimeout(int)} when no byte came before the time ran out.
 */
public class BufferEmptyException extends Exception
{
}
