package com.fenreren.microbsp.microui.natives;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ej.fp.Device;
import ej.fp.FrontPanel;
import ej.fp.widget.Display;
import ej.fp.widget.LED;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.LLUIPainter;

/** The display, pump and LED natives as the simulator calls them, on a 40x30 front-panel display and 2 LEDs. */
class DisplayNativesTest {

	/**
	 * A 40x30 display: the full clip below runs from (0, 0) to (39, 29).
	 */
	static final Display DISPLAY = new Display("display", 40, 30);
	static final byte[] GC = new byte[32];
	/**
	 * Results of the three context inits in start. tooSmall is non-zero once start has run, so it
	 * also marks the natives as started.
	 */
	static int tooSmall, first, second;

	@BeforeAll
	static void start() {
		// The other test classes call this method from their own setup. The -2 left in tooSmall
		// keeps the natives from being initialised twice in one run.
		if (tooSmall != 0) {
			return; // started already by another test of the natives
		}
		// Set before the device and contexts are made. The context fields below are then read as
		// little-endian.
		System.setProperty("arch.endianness", "little");
		FrontPanel.getFrontPanel().setDevice(new Device(DISPLAY, new LED("0"), new LED("1")));
		// A 29-byte context is refused with -2. The first 32-byte one gets id 0, and any later
		// init gets -9.
		tooSmall = NSystemDisplay.initAndGetNextGraphicsContextId(new byte[29], 29);
		first = NSystemDisplay.initAndGetNextGraphicsContextId(GC, GC.length);
		second = NSystemDisplay.initAndGetNextGraphicsContextId(new byte[32], 32);
	}

	/**
	 * A signed 16-bit little-endian field of the shared context.
	 */
	static int field(int offset) {
		return ByteBuffer.wrap(GC).order(ByteOrder.LITTLE_ENDIAN).getShort(offset);
	}

	/**
	 * Offset 12 of a context holds the drawing colour. The Drawing and Image tests use the same
	 * offset.
	 */
	static void color(int argb) {
		ByteBuffer.wrap(GC).order(ByteOrder.LITTLE_ENDIAN).putInt(12, argb);
	}

	@Test
	void startFillsTheContextFromTheDisplayWidgetOnce() {
		assertEquals(-2, tooSmall);
		assertEquals(0, first);
		assertEquals(-9, second);
		// Offsets 4 and 6 hold the width and height, and byte 10 holds the format.
		assertEquals(40, field(4));
		assertEquals(30, field(6));
		assertEquals(0, GC[10]);
		// The clip at offsets 20 to 26 is x1, y1, x2, y2, inclusive: 39 = 40 - 1 and 29 = 30 - 1.
		assertArrayEquals(new int[] { 0, 0, 39, 29 }, new int[] { field(20), field(22), field(24), field(26) });
	}

	@Test
	void capabilitiesComeFromTheWidgetAndProperties() {
		assertEquals(32, NSystemDisplay.getNbBitsPerPixel());
		assertTrue(NSystemDisplay.isColor());
		assertEquals(1 << 24, NSystemDisplay.getNumberOfColors());
		assertTrue(NSystemDisplay.isDoubleBuffered());
		assertTrue(NSystemDisplay.hasBacklight());
		NSystemDisplay.setBacklight(30);
		NSystemDisplay.setContrast(70);
		assertEquals(30, NSystemDisplay.getBacklight());
		assertEquals(70, NSystemDisplay.getContrast());
		assertEquals(0xFF123456, NSystemDisplay.getDisplayColor(0x123456));
	}

	@Test
	void clipAndBackgroundColour() {
		// A copy, so the shared GC keeps its full clip for the other tests.
		byte[] gc = GC.clone();
		NSystemDisplay.setClip(gc, 5, 6, 10, 8);
		// The sub-clip is intersected with the clip. Clip x 5..14, y 6..13 meets sub-clip x 0..7,
		// giving x 5..7, y 6..13.
		NSystemDisplay.setSubClip(gc, 0, 0, 8, 100);
		ByteBuffer b = ByteBuffer.wrap(gc).order(ByteOrder.LITTLE_ENDIAN);
		assertArrayEquals(new int[] { 5, 6, 7, 13 }, new int[] { b.getShort(20), b.getShort(22), b.getShort(24), b.getShort(26) });
		// A clip past the display is cut to its last pixels, 39 and 29.
		NSystemDisplay.setClip(gc, 30, 20, 50, 50);
		assertArrayEquals(new int[] { 30, 20, 39, 29 }, new int[] { b.getShort(20), b.getShort(22), b.getShort(24), b.getShort(26) });
		NSystemDisplay.resetClip(gc);
		assertArrayEquals(new int[] { 0, 0, 39, 29 }, new int[] { b.getShort(20), b.getShort(22), b.getShort(24), b.getShort(26) });
		NSystemDisplay.setBackgroundColor(gc, 0x00FF00, true);
		// Offset 16 holds the background colour.
		assertEquals(0x00FF00, b.getInt(16));
	}

	@Test
	void softwareDrawerDrawsInsideTheClipAndFlushShowsIt() {
		color(0xFF0000);
		// Fills x 2..5, y 2..4, so (5, 4) is red and (6, 4) is still black.
		LLUIPainter.fillRectangle(GC, 2, 2, 4, 3);
		LLUIPainter.drawPixel(GC, 10, 10);
		LLUIPainter.drawHorizontalLine(GC, 0, 20, 5);
		LLUIPainter.drawVerticalLine(GC, 30, 0, 4);
		LLUIPainter.drawLine(GC, 0, 25, 4, 29);
		// An outline from (20, 10) to (24, 14): the corner (24, 14) is lit, the inside (22, 12) is
		// not.
		LLUIPainter.drawRectangle(GC, 20, 10, 5, 5);
		assertEquals(0xFFFF0000, NSystemDisplay.readPixel(GC, 5, 4));
		assertEquals(0xFF000000, NSystemDisplay.readPixel(GC, 6, 4));
		int[] argb = new int[6];
		NSystemDisplay.getARGB(GC, argb, 0, 6, 0, 20, 6, 1);
		assertArrayEquals(new int[] { 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFF000000 }, argb);
		assertEquals(0xFFFF0000, NSystemDisplay.readPixel(GC, 10, 10));
		assertEquals(0xFFFF0000, NSystemDisplay.readPixel(GC, 30, 3));
		assertEquals(0xFFFF0000, NSystemDisplay.readPixel(GC, 2, 27));
		assertEquals(0xFFFF0000, NSystemDisplay.readPixel(GC, 24, 14));
		assertEquals(0xFF000000, NSystemDisplay.readPixel(GC, 22, 12));

		byte[] clipped = GC.clone();
		// Clip x and y 0..9: nothing at (10, 10) or (11, 11) is touched by the two drawings below.
		NSystemDisplay.setClip(clipped, 0, 0, 10, 10);
		color(0x0000FF);
		LLUIPainter.fillRectangle(clipped, 8, 8, 5, 5);
		LLUIPainter.drawPixel(clipped, 11, 11);
		assertEquals(0xFFFF0000, NSystemDisplay.readPixel(GC, 10, 10));
		assertEquals(0xFF000000, NSystemDisplay.readPixel(GC, 11, 11));

		// This event is put on the pump once the flush below ends.
		NSystemDisplay.addEndOfFlushEvent(0x12345);
		NSystemDisplay.flushScreen(GC, false);
		assertEquals(0xFFFF0000, DISPLAY.getScreen().readPixel(5, 4));
		assertEquals(0x12345, NSystemPump.read());
		// A flush request puts event 0x0C000000 on the pump.
		LLUIDisplay.Instance.requestFlush(true);
		assertEquals(0x0C000000, NSystemPump.read());
	}

	@Test
	void pumpQueuesReadsAndIsInterrupted() throws InterruptedException {
		// Starts from an empty queue; the flush test above reads back all its events.
		NSystemPump.initialize();
		NSystemPump.add(7);
		NSystemPump.add(0x05000001);
		NSystemPump.add(0x05000002);
		// 0x05000001 and 0x05000002 have the same top byte as 0x05000003 under the mask
		// 0xFF000000. Both are removed and one 0x05000003 is queued. The call returns the first
		// one removed, and the queue then reads 7, then 0x05000003.
		assertEquals(0x05000001, NSystemPump.manageKernelEvent(0x05000003, 0xFF000000, true));
		assertEquals(7, NSystemPump.read());
		assertEquals(0x05000003, NSystemPump.read());
		int[] read = new int[1];
		Thread reader = new Thread(() -> read[0] = NSystemPump.read());
		reader.start();
		// Waits until the reader blocks in read, so the interrupt below finds a waiting reader.
		while (reader.isAlive() && reader.getState() != Thread.State.WAITING) {
			Thread.sleep(5);
		}
		NSystemPump.interrupt();
		// A timeout, so a read that is never woken fails the assert instead of hanging the run.
		reader.join(2000);
		assertEquals(0x06000000, read[0]);
		// with no reader waiting, the interrupt wakes the next read only
		NSystemPump.interrupt();
		assertEquals(0x06000000, NSystemPump.read());
		NSystemPump.add(0x01000004);
		assertEquals(0x01000004, NSystemPump.read());
	}
}
