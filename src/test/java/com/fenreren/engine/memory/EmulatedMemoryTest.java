package com.fenreren.engine.memory;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.fenreren.engine.Bitmap;
import com.fenreren.engine.BlockStore;
import com.fenreren.engine.DisplayHelper;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.memory.bytes.RawMemory;
import com.fenreren.engine.memory.halfword.HalfWordAccess;
import com.fenreren.engine.memory.pipe.PipeAllocator;
import com.fenreren.engine.memory.pipe.PipeHeader;
import com.fenreren.engine.memory.queue.QueueAllocator;
import com.fenreren.engine.memory.queue.QueueHeader;


class EmulatedMemoryTest {

	@Test
	void heapGivesDistinctBlocksReusesFreedOnesAndRefusesTooLarge() {
		int a = BlockStore.allocate(100);
		int b = BlockStore.allocate(100);
		// The two blocks must not overlap, whichever order they come in.
		assertTrue(a > 0 && b >= a + 100 || b > 0 && a >= b + 100);
		BlockStore.release(a);
		// A released block is handed out again for a request of the same size.
		assertEquals(a, BlockStore.allocate(100));
		// A 64 MiB request is refused with NOT_FOUND rather than an exception.
		assertEquals(BlockStore.NOT_FOUND, BlockStore.allocate(64 * 1024 * 1024));
	}

	@Test
	void queueHoldsItsPipeAndConnectedEndpoints() {
		int[] src = new int[2];
		int[] dst = new int[2];
		ImageHandle s = ContentDecoder.wrap(src);
		QueueHeader queue = new QueueHeader(QueueAllocator.createQueue(s, ContentDecoder.wrap(dst), 7, 9, 100));
		assertEquals(s.getAddress(), queue.readInt(QueueHeader.OFFSET_0));
		assertEquals(9, queue.readInt(QueueHeader.OFFSET_16));
		PipeHeader pipe = new PipeHeader(queue.readInt(QueueHeader.OFFSET_32));
		assertEquals(100, pipe.readInt(PipeHeader.OFFSET_20));
		// The size 100 is kept at OFFSET_20, and OFFSET_4 holds (100 >> 4) + 1 = 7.
		assertEquals((100 >> 4) + 1, pipe.readInt(PipeHeader.OFFSET_4));
		assertEquals(pipe.readInt(PipeHeader.OFFSET_104), pipe.readInt(PipeHeader.OFFSET_60));
		assertTrue(PipeAllocator.connectPipe(pipe, 16, 16));
		assertNotEquals(0, pipe.readInt(PipeHeader.OFFSET_96));
		QueueAllocator.destroyQueue(queue);
		// Destroying the queue clears the connection that connectPipe set at OFFSET_96.
		assertEquals(0, pipe.readInt(PipeHeader.OFFSET_96));

		// For a negative size of -48, OFFSET_4 stays 0 and OFFSET_20 holds the magnitude 48.
		PipeHeader negative = new PipeHeader(PipeAllocator.allocatePipe(32, -48));
		assertEquals(0, negative.readInt(PipeHeader.OFFSET_4));
		assertEquals(48, negative.readInt(PipeHeader.OFFSET_20));
	}

	@Test
	void writersAndHalfWordAndRawAccessShareTheMappedArrays() {
		char[] chars = new char[4];
		int address = ContentDecoder.wrap(chars).getAddress();
		MemoryWriter.writeChars(new char[] { 'a', 0x1234 }, address);
		assertEquals('a', chars[0]);
		assertEquals(0x1234, HalfWordAccess.readChar_HW(address, 1));
		RawMemory.writeChar(address, (char) 0xABCD); // big-endian bytes in a little-endian device memory
		// The big-endian bytes AB CD land in the char as 0xCDAB. RawMemory reads them back as
		// 0xABCD.
		assertEquals(0xCDAB, chars[1]);
		assertEquals(0xABCD, RawMemory.readChar(address));
		// address + 2 is chars[1], whose first byte is 0xAB.
		assertEquals((byte) 0xAB, RawMemory.readByte0(address + 2));
		HalfWordAccess.writeChar_HW(address, 3, 'z');
		assertEquals('z', chars[3]);
		byte[] bytes = new byte[3];
		MemoryWriter.writeBytes(new byte[] { 1, 2, 3 }, ContentDecoder.wrap(bytes).getAddress());
		assertArrayEquals(new byte[] { 1, 2, 3 }, bytes);
	}

	@Test
	void multiByteValuesAreInTheDeviceByteOrder() {
		int[] words = { 0x01020304 };
		int address = ContentDecoder.wrap(words).getAddress();
		Memory memory = Memory.getInstance();
		try {
			// The byte order is a static flag. The finally block restores little-endian for the
			// other tests.
			GraphicsEngine.EmbIsBigEndian = true;
			// Big-endian: the first byte of 0x01020304 is 0x01 and the first char 0x0102.
			// Little-endian gives 0x04 and 0x0304.
			assertEquals(1, memory.readByte(address));
			assertEquals(0x0102, memory.readChar(address));
			GraphicsEngine.EmbIsBigEndian = false;
			assertEquals(4, memory.readByte(address));
			assertEquals(0x0304, memory.readChar(address));
			assertEquals(0x01020304, memory.readInt(address));
			new MemoryStruct(address).writeChar(2, (char) 0xAABB);
			// In little-endian, offset 2 is the upper half, so 0x0102 becomes 0xAABB.
			assertEquals(0xAABB0304, words[0]);
		} finally {
			GraphicsEngine.EmbIsBigEndian = false;
		}
	}

	@Test
	void crcUsesTheRuntimeTable() {
		byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
		ImageHandle h = ContentDecoder.wrap(data);
		// 0xCBF43926 is the CRC-32 check value of "123456789". computeCrc returns it without the
		// final inversion, hence the ~.
		assertEquals(0xCBF43926, ~Crc32Calculator.computeCrc(h, 0, data.length));
	}

	@Test
	void colorTypeOfAnImageReadsItsDepthByteAlone() {
		byte[] header = new byte[8];
		header[4] = 3;
		Bitmap image = new Bitmap(ContentDecoder.wrap(new byte[16]).getAddress());
		// The id byte 9 also sets other flags, which must not leak into the colour type read from
		// header[4].
		Bitmap.initWithId(image, ContentDecoder.wrap(header).getAddress(), 4, 4, 4, (byte) 9); // also flags it transparent
		assertEquals(3, DisplayHelper.getColorType(image));
	}
}
