package com.fenreren.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;

import org.junit.jupiter.api.Test;

class ByteIOTest
{
	@Test
	void littleEndianRoundTrip() throws Exception {
		// The three values sit back to back: 2 bytes at 0, 4 bytes at 2 to 5, and 8 bytes at 6 to
		// 13, all inside 16.
		byte[] b = new byte[16];
		ByteIO.putUnsignedShort(b, 0, 0xBEEF);
		ByteIO.putInt(b, 2, 0xCAFEBABE);
		ByteIO.putLong(b, 6, 0x0102030405060708L);
		// Little-endian order puts the low byte 0xEF of 0xBEEF first.
		assertEquals((byte)0xEF, b[0]);
		assertEquals(0xBEEF, ByteIO.readUnsignedShort(b, 0));
		assertEquals(0xCAFEBABE, ByteIO.readInt(b, 2));
		assertEquals(0x0102030405060708L, ByteIO.readLong(b, 6));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteIO.writeUnsignedShort(out, 0x1234);
		ByteIO.writeUnsignedByte(out, 0xAB);
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals(0x1234, ByteIO.readUnsignedShort(in));
		assertEquals(0xAB, ByteIO.readUnsignedByte(in));
		// All 3 written bytes have been read, so readFully of one more byte must throw rather than
		// return short.
		assertThrows(EOFException.class, () -> ByteIO.readFully(in, new byte[1], 0, 1));
	}
}
