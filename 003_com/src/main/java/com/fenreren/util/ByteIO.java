package com.fenreren.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static methods providing safe access to data arranged in {@link byte} arrays or in {@link InputStream}s
 * in little endian (i.e. least significant byte first) order.
 */
public class ByteIO
{
	/*===========================================================================================
	--------------------------------------- METHODS -----------------------------------------
	===========================================================================================*/

	/**
	 * Read an unsigned byte from an array.
	 * @param b - Array from which the data are read (may not be {@code null}).
	 * @param offset - Index of the first element where the values are to be read from.
	 * @return The unsigned byte (an integer between 0 and 255).
	 * @throws ArrayIndexOutOfBoundsException If the array is too short.
	 */
	public static int readUnsignedByte(byte[] b, int offset) throws ArrayIndexOutOfBoundsException {
		return (int)b[offset] & 0xFF;
	}

	/**
	 * Read a 16 bit unsigned value aligned on 8 bits in little endian order from an array.
	 * @param b - Array from which the data are read (may not be {@code null}).
	 * @param offset - Index of the first element where the values are to be read from.
	 * @return Unsigned short.
	 * @throws ArrayIndexOutOfBoundsException If the array is too short.
	 */
	public static int readUnsignedShort(byte[] b, int offset) throws ArrayIndexOutOfBoundsException {
		return ((int)b[offset++] & 0xFF) | (((int)b[offset] & 0xFF) << 8);
	}

	/**
	 * Read a 32 bit value in little endian order from an array.
	 * @param b - Array from which the data are read (may not be {@code null}).
	 * @param offset - Index of the first element where the values are to be read from.
	 * @return Read integer.
	 * @throws ArrayIndexOutOfBoundsException If the array is too short.
	 */
	public static int readInt(byte[] b, int offset) throws ArrayIndexOutOfBoundsException {
		return (((int)b[offset++] & 0xFF) | (((int)b[offset++] & 0xFF) << 8) | (((int)b[offset++] & 0xFF) << 16) | (((int)b[offset] & 0xFF) << 24));
	}

	/**
	 * Read a 64 bit value in little endian order from an array.
	 * @param b - Array from which the data are read (must not be {@code null}).
	 * @param offset - Index of the first element where the values are to be read from.
	 * @return Read long.
	 * @throws ArrayIndexOutOfBoundsException If the array is too short.
	 */
	public static long readLong(byte[] b, int offset) throws ArrayIndexOutOfBoundsException {
		return ((long)b[offset++] & 0xFFL) | (((long)b[offset++] & 0xFFL) << 8) | (((long)b[offset++] & 0xFFL) << 16) | (((long)b[offset++] & 0xFFL) << 24) |
		       (((long)b[offset++] & 0xFFL) << 32) | (((long)b[offset++] & 0xFFL) << 40) | (((long)b[offset++] & 0xFFL) << 48) | (((long)b[offset] & 0xFFL) << 56);
	}

	/**
	 * Copy bytes from an array to a new array.
	 * @param b - Array from which the data are read (must not be {@code null}).
	 * @param offset - Index of the first element in the source array.
	 * @param count - Number of elements to be read.
	 * @return Read bytes.
	 * @throws ArrayIndexOutOfBoundsException If the array is too short.
	 */
	public static byte[] copyBytes(byte[] b, int offset, int count) throws ArrayIndexOutOfBoundsException {
		byte[] dest = new byte[count];
		System.arraycopy(b, offset, dest, 0, count);
		return dest;
	}

	/**
	 * Read an unsigned byte from an {@link InputStream}.
	 * @param is - Stream from which the data are read (must not be {@code null}).
	 * @return Unsigned byte (may not be negative).
	 * @throws EOFException End of stream reached.
	 * @throws IOException The read operation raised an I/O exception.
	 */
	public static int readUnsignedByte(InputStream is) throws IOException {
		int b = is.read();
		if (b == -1)
			throw new EOFException();
		return b;
	}

	/**
	 * Read a 16 bit unsigned value aligned on 8 bits in little endian order from an {@link InputStream}.
	 * @param is - Stream from which the data are read (must not be {@code null}).
	 * @return Unsigned short (may not be negative).
	 * @throws EOFException End of stream reached.
	 * @throws IOException The read operation raised an I/O exception.
	 */
	public static int readUnsignedShort(InputStream is) throws IOException {
		int b1 = is.read();
		if (b1 == -1)
			throw new EOFException();
		int b2 = is.read();
		if (b2 < 0)
			throw new EOFException();
		return b1 | (b2 << 8);
	}

	/**
	 * Read a 32 bit value in little endian order from an {@link InputStream}.
	 * @param is - Stream from which the data are read (must not be {@code null}).
	 * @return Read integer.
	 * @throws EOFException End of stream reached.
	 * @throws IOException The read operation raised an I/O exception.
	 */
	public static int readInt(InputStream is) throws IOException {
		int b1 = is.read();
		if (b1 == -1)
			throw new EOFException();
		int b2 = is.read();
		if (b2 < 0)
			throw new EOFException();
		int b3 = is.read();
		if (b3 < 0)
			throw new EOFException();
		int b4 = is.read();
		if (b4 < 0)
			throw new EOFException();
		return b1 | (b2 << 8) | (b3 << 16) | (b4 << 24);
	}

	/**
	 * Read a 64 bit value in little endian order from an {@link InputStream}.
	 * @param is - Stream from which the data are read (must not be {@code null}).
	 * @return Read long.
	 * @throws EOFException End of stream reached.
	 * @throws IOException The read operation raised an I/O exception.
	 */
	public static long readLong(InputStream is) throws IOException {
		long b1 = is.read();
		if (b1 == -1)
			throw new EOFException();
		long b2 = is.read();
		if (b2 < 0)
			throw new EOFException();
		long b3 = is.read();
		if (b3 < 0)
			throw new EOFException();
		long b4 = is.read();
		if (b4 < 0)
			throw new EOFException();
		long b5 = is.read();
		if (b5 < 0)
			throw new EOFException();
		long b6 = is.read();
		if (b6 < 0)
			throw new EOFException();
		long b7 = is.read();
		if (b7 < 0)
			throw new EOFException();
		long b8 = is.read();
		if (b8 < 0)
			throw new EOFException();
		return b1 | (b2 << 8) | (b3 << 16) | (b4 << 24) | (b5 << 32) | (b6 << 40) | (b7 << 48) | (b8 << 56);
	}

	/**
	 * Read bytes from an {@link InputStream}.
	 * @param is - Stream to read from (must not be {@code null}).
	 * @param b - Array in which store the bytes that were read (must not be {@code null}).
	 * @param offset - Starting index of the storage area.
	 * @param length - Number of bytes to read.
	 * @throws EOFException End of stream reached.
	 * @throws IOException The read operation raised an I/O exception.
	 */
	public static void readFully(InputStream is, byte[] b, int offset, int length) throws IOException {
		int n = 0;
		while (n < length) {
			int count = is.read(b, offset + n, length - n);
			if (count == -1)
				throw new EOFException();
			n += count;
		}
	}

	/**
	 * Write an unsigned byte to an {@link OutputStream}.
	 * @param os - Stream to write to (must not be {@code null}).
	 * @param v - value to write, only the LSB is written (see {@link OutputStream#write(int)}). 
	 * @throws IOException The write operation raised an I/O exception.
	 */
	public static void writeUnsignedByte(OutputStream os, int v) throws IOException {
		os.write(v);
	}

	/**
	 * Write a 16-bit value to an {@link OutputStream} in little endian mode.
	 * @param os - Stream to write to (must not be {@code null}).
	 * @param v - value to write, only the 16 LSB are written. 
	 * @throws IOException The write operation raised an I/O exception.
	 */
	public static void writeUnsignedShort(OutputStream os, int v) throws IOException {
		os.write(v & 0xFF);
		os.write((v >>> 8) & 0xFF);
	}

	/**
	 * Write a byte to an array.
	 * @param data - Array to modify (must not be {@code null}).
	 * @param offset - Index of the cell in the array.
	 * @param v - value to write, only the LSB is written. 
	 * @throws ArrayIndexOutOfBoundsException If the array is too short.
	 */
	public static void putUnsignedByte(byte[] data, int offset, int v) {
		data[offset] = (byte)v;
	}

	/**
	 * Write a 16-bit value to an array in little endian mode.
	 * @param data - Array to modify, may not be null.
	 * @param offset - Index of the first cell written in the array.
	 * @param v - value to write, only the 16 LSB are written. 
	 * @throws ArrayIndexOutOfBoundsException If the array is too short.
	 */
	public static void putUnsignedShort(byte[] data, int offset, int v) {
		data[offset++] = (byte)v;
		data[offset] = (byte)(v >>> 8);
	}

	/**
	 * Write a 32-bit value to an array in little endian mode.
	 * @param data - Array to modify, may not be null.
	 * @param offset - Index of the first cell written in the array.
	 * @param v - value to write. 
	 * @throws ArrayIndexOutOfBoundsException If the array is too short.
	 */
	public static void putInt(byte[] data, int offset, int v) {
		data[offset++] = (byte)v;
		data[offset++] = (byte)(v >>> 8);
		data[offset++] = (byte)(v >>> 16);
		data[offset] = (byte)(v >>> 24);
	}

	/**
	 * Write a 64-bit value to an array in little endian mode.
	 * @param data - Array to modify, may not be null.
	 * @param offset - Index of the first cell written in the array.
	 * @param v - value to write, only the relevant bytes are written. 
	 * @throws ArrayIndexOutOfBoundsException If the array is too short.
	 */
	public static void putLong(byte[] data, int offset, long v) {
		data[offset++] = (byte)v;
		data[offset++] = (byte)(v >>> 8);
		data[offset++] = (byte)(v >>> 16);
		data[offset++] = (byte)(v >>> 24);
		data[offset++] = (byte)(v >>> 32);
		data[offset++] = (byte)(v >>> 40);
		data[offset++] = (byte)(v >>> 48);
		data[offset] = (byte)(v >>> 56);
	}

	/**
	 * Write bytes from an array.
	 * @param dest - Array to modify, may not be null.
	 * @param destOffset - Index of the first cell written in the destination array.
	 * @param source - data to write.
	 * @throws ArrayIndexOutOfBoundsException If the destination array is too short.
	 */
	public static void putBytes(byte[] dest, int destOffset, byte[] source) {
		System.arraycopy(source, 0, dest, destOffset, source.length);
	}
}
