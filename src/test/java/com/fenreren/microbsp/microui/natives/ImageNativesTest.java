package com.fenreren.microbsp.microui.natives;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenreren.engine.GraphicsEngine;
import com.fenreren.graphics.format.PixelFormat;
import com.fenreren.graphics.image.DecoderRegistry;
import com.fenreren.graphics.image.ImageDecoderSupport;
import com.fenreren.microbsp.microui.Properties;

import ej.microui.display.LLUIDisplay;
import ej.microui.display.LLUIPainter;

/** The image natives on images the tests make: raw images, encoded images, off-screens, drawing and copies. */
class ImageNativesTest {

	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00;

	@BeforeAll
	static void start() {
		DisplayNativesTest.start();
	}

	/** An off-screen of the display format, w x h, filled with the colour, drawing in green. */
	static byte[] offScreen(int w, int h, int argb) {
		byte[] gc = new byte[32];
		assertEquals(0, NSystemDisplay.openOffScreen(w, h, gc));
		color(gc, argb);
		LLUIPainter.fillRectangle(gc, 0, 0, w, h);
		color(gc, GREEN);
		return gc;
	}

	static void color(byte[] gc, int argb) {
		ByteBuffer.wrap(gc).order(ByteOrder.LITTLE_ENDIAN).putInt(12, argb);
	}

	static int[] pixels(byte[] gc, int w, int h) {
		int[] argb = new int[w * h];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = NSystemDisplay.readPixel(gc, i % w, i / w);
		}
		return argb;
	}

	/** A raw image file: its file header, its image header, then the colour table and pixels given in hexadecimal. */
	static byte[] raw(int w, int h, int format, int stride, int entries, String lutAndPixels) {
		// The 20-byte header is "MEJ_IMG\1", width, height, format, a zero byte, stride,
		// colour-table entries, and two zero bytes, all little-endian.
		byte[] data = HexFormat.of().parseHex(lutAndPixels.replace(" ", ""));
		ByteBuffer b = ByteBuffer.allocate(20 + data.length).order(ByteOrder.LITTLE_ENDIAN).put("MEJ_IMG\1".getBytes());
		b.putShort((short) w).putShort((short) h).put((byte) format).put((byte) 0).putShort((short) stride);
		return b.putShort((short) entries).putShort((short) 0).put(data).array();
	}

	/** Puts the file on the class path and loads it as a raw image. */
	static int loadRaw(String name, byte[] content, byte[] gc) throws Exception {
		if (content != null) {
			// With null content nothing is written, so the file stays missing.
			Files.write(Path.of(ImageNativesTest.class.getResource("/").toURI()).resolve(name), content);
		}
		// The name is ASCII, so its length in chars is its length in bytes.
		return NSystemDisplay.loadImageFromPath(name.getBytes(), name.length(), false, false, false, -1, gc);
	}

	@Test
	void rawImagesOfEveryFormatAreDrawnInTheirColours() throws Exception {
		// Pixels are little-endian: "563412" gives 0x123456. The 0xEE bytes are padding and must
		// not show.
		Object[][] images = { // format, stride, colour-table entries, colour table and pixels (2x2, a padding pixel or
			// byte a line), the pixels drawn in green on red
			{ 0, 3, 0, "56341200 0000FF00 EEEEEEEE FFFFFF00 00000000 EEEEEEEE",
					new int[] { 0xFF123456, RED, 0xFFFFFFFF, 0xFF000000 } },
			{ 1, 0, 0, "0240 1F00 E007 0100 FFFF 0080", // a run of 2 colours, 1 times white, the end
					new int[] { 0xFF0000F8, 0xFF00FC00, 0xFFF8FCF8, RED } },
			{ 2, 3, 0, "563412FF FFFFFF00 EEEEEEEE FF000080 00FF00FF EEEEEEEE",
					new int[] { 0xFF123456, RED, 0xFF7F0080, GREEN } },
			{ 3, 3, 0, "563412 00FF00 EEEEEE FFFFFF 000000 EEEEEE", new int[] { 0xFF123456, GREEN, 0xFFFFFFFF, 0xFF000000 } },
			{ 4, 3, 0, "1F00 E007 EEEE 00F8 FFFF EEEE", new int[] { 0xFF0000F8, 0xFF00FC00, 0xFFF80000, 0xFFF8FCF8 } },
			{ 5, 3, 0, "1F80 E003 EEEE 00FC FFFF EEEE", new int[] { 0xFF0000F8, RED, 0xFFF80000, 0xFFF8F8F8 } },
			{ 6, 3, 0, "0FF0 F080 EEEE 0FFF 00F0 EEEE", new int[] { 0xFF0000FF, 0xFF778800, 0xFFFF00FF, 0xFF000000 } },
			{ 7, 2, 0, "4F EE F0 EE", new int[] { GREEN, 0xFFBB4400, RED, GREEN } },
			{ 8, 3, 0, "FF 40 EE 00 FF EE", new int[] { GREEN, 0xFFBF4000, RED, GREEN } },
			{ 9, 3, 2, "563412 00FF00  01 00 EE 00 01 EE", new int[] { GREEN, 0xFF123456, 0xFF123456, GREEN } },
			{ 10, 3, 2, "563412FF 00FF0080  01 00 EE 00 01 EE",
					new int[] { 0xFF7F8000, 0xFF123456, 0xFF123456, 0xFF7F8000 } },
			{ 11, 2, 0, "07 EE 0C EE", new int[] { GREEN, 0xFFAA5500, RED, GREEN } },
			{ 12, 2, 0, "01 EE 02 EE", new int[] { GREEN, RED, RED, GREEN } },
			{ 13, 2, 0, "5F EE A0 EE", new int[] { 0xFFFFFFFF, 0xFF555555, 0xFF000000, 0xFFAAAAAA } },
			{ 14, 2, 0, "07 EE 0E EE", new int[] { 0xFFFFFFFF, 0xFF555555, 0xFFAAAAAA, 0xFFFFFFFF } },
			{ 15, 2, 0, "01 EE 02 EE", new int[] { 0xFFFFFFFF, 0xFF000000, 0xFF000000, 0xFFFFFFFF } },
			{ 16, 3, 0, "FF 85 EE F0 0F EE", new int[] { 0xFFFFFFFF, 0xFFA42D2D, 0xFF000000, RED } },
			{ 17, 2, 0, "5F EE C3 EE", new int[] { 0xFFFFFFFF, 0xFFC61C1C, RED, 0xFF000000 } },
			{ 18, 2, 0, "0B EE 01 EE", new int[] { 0xFFFFFFFF, 0xFF000000, RED, RED } },
		};
		for (Object[] image : images) {
			byte[] gc = new byte[32];
			int format = (Integer) image[0];
			byte[] file = raw(2, 2, format, (Integer) image[1], (Integer) image[2], (String) image[3]);
			assertEquals(0, loadRaw("format" + format + ".raw", file, gc));
			byte[] screen = offScreen(3, 2, RED);
			LLUIPainter.drawImage(screen, gc, 0, 0, 2, 2, 0, 0, 255);
			assertArrayEquals((int[]) image[4], pixels(screen, 2, 2), "format " + format);
		}
	}

	@Test
	void rawImagesOfTheDisplayFormatWithFewBitsAPixel() throws Exception {
		// Cleared in finally, so later tests see the default depth again.
		System.setProperty(Properties.DISPLAY_BPP, "2");
		try {
			byte[] gc = new byte[32];
			// Each pixel's 2 bits are filled from the low bits of the byte up. E4 gives 0, 1, 2, 3
			// and 03 gives 3; 1B gives 3, 2, 1, 0.
			assertEquals(0, loadRaw("grey.raw", raw(5, 2, 0, 3, 0, "E4 03 EE 1B 00 EE"), gc)); // lines of 3 bytes
			int[] grey = { 0xFF000000, 0xFF555555, 0xFFAAAAAA, 0xFFFFFFFF };
			assertArrayEquals(new int[] { grey[0], grey[1], grey[2], grey[3], grey[3], grey[3], grey[2], grey[1], grey[0],
					grey[0] }, pixels(gc, 5, 2));
		} finally {
			System.clearProperty(Properties.DISPLAY_BPP);
		}
	}

	@Test
	void badRawImagesAreRefused() throws Exception {
		byte[] gc = new byte[32];
		assertEquals(-3, loadRaw("format30.raw", raw(2, 2, 30, 2, 0, "0000"), gc));
		assertEquals(-3, loadRaw("narrow.raw", raw(9, 1, 12, 1, 0, "0000"), gc)); // 9 pixels of 1 bit need 2 bytes
		byte[] unmarked = raw(1, 1, 8, 1, 0, "FF");
		// A wrong first byte of the marker.
		unmarked[0] = 'X';
		assertEquals(-3, loadRaw("unmarked.raw", unmarked, gc));
		assertEquals(-4, loadRaw("missing.raw", null, gc));
	}

	@Test
	void rawImagesShorterThanTheirLinesAreRefused() throws Exception {
		// cut needs 4 bytes for two lines of 2 but has 3; wide's stride of 9 runs past its 4
		// bytes.
		byte[] gc = new byte[32], cut = raw(2, 2, 8, 2, 0, "FF00 00"), wide = raw(2, 2, 8, 9, 0, "FF00 00FF");
		assertEquals(-3, loadRaw("cut.raw", cut, gc));
		assertEquals(-3, loadRaw("wide.raw", wide, gc));
		// Raw bytes are not an encoded format: loading from bytes gives -1.
		assertEquals(-1, decode(wide, gc));
	}

	static byte[] encode(BufferedImage image, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(image, format, out));
		return out.toByteArray();
	}

	static int decode(byte[] data, byte[] gc) {
		return NSystemDisplay.loadImageFromBytes(data, 0, data.length, -1, gc);
	}

	/** Sets the decoders on as the simulator's properties ask. */
	static void decoders(boolean png, boolean bmpm, String hardware) {
		System.setProperty("com.fenreren.microbsp.microui.image.decoder.png", String.valueOf(png));
		System.setProperty("com.fenreren.microbsp.microui.image.decoder.bmpm", String.valueOf(bmpm));
		System.setProperty("frontpanel.display.hardwareImageDecoders.list", hardware);
		ImageDecoderSupport.configure();
		// Cleared, so init builds the decoders again from the properties just set.
		DecoderRegistry.decoders = null;
		DecoderRegistry.init();
	}

	@Test
	void encodedImagesAreDecodedByTheDecodersTurnedOn() throws Exception {
		BufferedImage argb = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		argb.setRGB(0, 0, 0xFF123456);
		// 33 pixels wide, so a line of the 1-bit BMP crosses a 32-bit boundary.
		BufferedImage binary = new BufferedImage(33, 2, BufferedImage.TYPE_BYTE_BINARY);
		binary.setRGB(0, 0, -1);
		binary.setRGB(32, 1, -1);
		BufferedImage rgb = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().fillRect(0, 0, 8, 8);
		byte[] png = encode(argb, "png"), bmp1 = encode(binary, "bmp"), bmp24 = encode(rgb, "bmp");
		byte[] gc = new byte[32];

		// PNG and BMP decoding off; only JPEG and GIF are listed for hardware decoding.
		decoders(false, false, "jpg, gif");
		assertEquals(-1, decode(png, gc));
		assertEquals(-1, decode(bmp1, gc));
		for (String format : new String[] { "jpg", "gif" }) {
			assertEquals(0, decode(encode(rgb, format), gc));
			assertEquals(0xFFFFFFFF, NSystemDisplay.readPixel(gc, 7, 7));
			assertFalse(NSystemDisplay.isTransparent(gc));
		}

		decoders(true, true, "jpg, gif");
		assertEquals(0, decode(png, gc));
		assertArrayEquals(new int[] { 0xFF123456, 0 }, pixels(gc, 2, 1));
		assertTrue(NSystemDisplay.isTransparent(gc));
		BufferedImage indexed = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_INDEXED);
		indexed.setRGB(0, 0, 0xFF3366CC);
		byte[] palette = encode(indexed, "png");
		// 8 signature bytes, the IHDR length and type, width, height and bit depth put the colour
		// type at index 25.
		assertEquals(3, palette[25]); // PNG colour type: a palette
		assertEquals(0, decode(palette, gc));
		assertEquals(0xFF3366CC, NSystemDisplay.readPixel(gc, 0, 0));
		assertEquals(0, decode(bmp1, gc));
		assertArrayEquals(new int[] { -1, 0xFF000000, 0xFF000000, -1 }, new int[] { NSystemDisplay.readPixel(gc, 0, 0),
				NSystemDisplay.readPixel(gc, 32, 0), NSystemDisplay.readPixel(gc, 0, 1), NSystemDisplay.readPixel(gc, 32, 1) });
		// The bmpm decoder takes the 1-bit BMP but not the 24-bit one.
		assertEquals(-1, decode(bmp24, gc));

		// The list is read without regard to spaces or case.
		decoders(false, false, "png,BMP");
		assertEquals(0, decode(bmp24, gc));
		assertEquals(0xFFFFFFFF, NSystemDisplay.readPixel(gc, 7, 7));
		Files.write(Path.of(ImageNativesTest.class.getResource("/").toURI()).resolve("two.png"), png);
		// 7 is the length of "two.png".
		assertEquals(0, NSystemDisplay.loadImageFromPath("two.png".getBytes(), 7, true, false, false, -1, gc));
		assertArrayEquals(new int[] { 0xFF123456, 0 }, pixels(gc, 2, 1));
	}

	/**
	 * The first int of a context is the image's handle.
	 */
	static int handle(byte[] image) {
		return ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
	}

	@Test
	void offScreensAreDrawnInLinkedAndClosed() {
		byte[] off = offScreen(4, 2, 0xFF0000FF);
		LLUIPainter.drawPixel(off, 1, 0);
		assertFalse(NSystemDisplay.isTransparent(off));
		byte[] linked = new byte[32];
		// A linked image reads the same pixels as the off-screen.
		NSystemDisplay.linkImage(linked, handle(off), false);
		assertEquals(GREEN, NSystemDisplay.readPixel(linked, 1, 0));
		byte[] screen = offScreen(6, 2, RED);
		LLUIPainter.drawImage(screen, off, 0, 0, 4, 2, 1, 0, 255);
		int B = 0xFF0000FF;
		assertArrayEquals(new int[] { RED, B, GREEN, B, B, RED, RED, B, B, B, B, RED }, pixels(screen, 6, 2));
		NSystemDisplay.closeOffScreen(off);
		// Once closed, drawing the off-screen changes nothing.
		LLUIPainter.drawImage(screen, off, 0, 0, 4, 2, 0, 0, 255);
		assertEquals(RED, NSystemDisplay.readPixel(screen, 0, 0));
	}

	@Test
	void imagesAreConvertedToAnotherFormat() throws Exception {
		byte[] argb = new byte[32], rgb = new byte[32], converted = new byte[32];
		assertEquals(0, loadRaw("argb.raw", raw(2, 1, 2, 2, 0, "563412FF FFFFFF00"), argb));
		assertTrue(NSystemDisplay.isTransparent(argb));
		assertEquals(0, NSystemDisplay.convertImage(argb, 0, 0, 2, 1, 4, converted));
		// Byte 10 holds the format.
		assertEquals(4, converted[10]);
		// RGB565 drops low bits: 0x56 becomes 0x50, 0x12 becomes 0x10, and white becomes F8 FC F8.
		assertArrayEquals(new int[] { 0xFF103450, 0xFFF8FCF8 }, pixels(converted, 2, 1)); // RGB565: opaque, fewer bits
		assertEquals(0, loadRaw("rgb.raw", raw(2, 1, 3, 2, 0, "000000 563412"), rgb));
		assertFalse(NSystemDisplay.isTransparent(rgb));
		assertEquals(0, NSystemDisplay.convertImage(rgb, 1, 0, 1, 1, 6, converted));
		// Pixel (1, 0), 0x123456, in ARGB4444 keeps 1, 3, 5, and each nibble is repeated:
		// 0x113355.
		assertEquals(0xFF113355, NSystemDisplay.readPixel(converted, 0, 0)); // ARGB4444
		assertFalse(NSystemDisplay.isTransparent(converted));
	}

	@Test
	void opacityImagesConvertedOrDecodedAreDrawnInTheContextColour() throws Exception {
		byte[] screen = offScreen(2, 1, 0xFF000000), a8 = new byte[32];
		// Format 8 keeps only opacity; the colour comes from the target context when drawn.
		assertEquals(0, NSystemDisplay.convertImage(offScreen(1, 1, 0xFFFFFFFF), 0, 0, 1, 1, 8, a8));
		color(screen, RED);
		LLUIPainter.drawImage(screen, a8, 0, 0, 1, 1, 0, 0, 255);
		BufferedImage white = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		white.setRGB(0, 0, -1);
		byte[] png = encode(white, "png");
		decoders(true, false, "");
		assertEquals(0, NSystemDisplay.loadImageFromBytes(png, 0, png.length, 8, a8));
		color(screen, GREEN);
		LLUIPainter.drawImage(screen, a8, 0, 0, 1, 1, 1, 0, 255);
		assertArrayEquals(new int[] { RED, GREEN }, pixels(screen, 2, 1));
	}

	@Test
	void imagesAreDrawnWithAlphaAndCopiedByRegion() {
		byte[] screen = offScreen(5, 2, RED), image = offScreen(2, 1, 0xFF0000FF);
		LLUIPainter.drawPixel(image, 1, 0);
		// Green at alpha 0x80 over red gives 0xFF7F8000.
		LLUIPainter.drawImage(screen, image, 1, 0, 1, 1, 0, 0, 0x80); // its green pixel, half opaque
		LLUIPainter.drawImage(screen, image, 0, 0, 2, 1, 1, 1, 255);
		assertArrayEquals(new int[] { 0xFF7F8000, RED, RED, RED, RED, RED, 0xFF0000FF, GREEN, RED, RED }, pixels(screen, 5, 2));
		// Source and target overlap within one image, and the result must be that of the source
		// before the copy.
		LLUIPainter.drawImage(screen, screen, 0, 1, 3, 1, 1, 1, 255); // overlapping copy to the right
		LLUIPainter.drawImage(screen, screen, 1, 1, 4, 1, 0, 0, 255); // and up to the left
		assertArrayEquals(new int[] { RED, 0xFF0000FF, GREEN, RED, RED, RED, RED, 0xFF0000FF, GREEN, RED }, pixels(screen, 5, 2));
	}

	@Test
	void linesAndSizesOfEveryFormat() {
		// a 5 x 3 image: the line in pixels (bytes under 8 bits a pixel) for formats 2 to 18 (1, 9 and 10 are not made)
		int[] lines = { 0, 0, 5, 5, 6, 6, 6, 3, 5, 0, 0, 2, 1, 3, 2, 1, 5, 3, 2 };
		byte[] opaque = offScreen(5, 3, RED), converted = new byte[32];
		for (int format = 2; format < lines.length; format++) {
			if (lines[format] != 0) {
				assertEquals(0, NSystemDisplay.convertImage(opaque, 0, 0, 5, 3, format, converted));
				assertEquals(lines[format], converted[8], "format " + format);
			}
		}
		GraphicsEngine engine = NSystemDisplay.getDisplaySystem();
		// Each size is line bytes times 3 lines. Format 4 has lines of 6 pixels of 2 bytes, so 12
		// * 3 = 36.
		int[] formats = { 2, 3, 4, 8, 7, 11, 12, 19, 20, 21, 22 }, sizes = { 60, 45, 36, 15, 9, 6, 3, 15, 9, 6, 3 };
		for (int i = 0; i < formats.length; i++) {
			int line = PixelFormat.getLineBytes(engine, (byte) formats[i], 5, 3);
			assertEquals(sizes[i], PixelFormat.getImageSize(engine, (byte) formats[i], 5, 3, line), "format " + formats[i]);
		}
	}

	@Test
	void linkingWaitsWhileAnotherThreadDraws() throws InterruptedException {
		byte[] off = offScreen(4, 2, RED), linked = new byte[32];
		Thread linker = new Thread(() -> NSystemDisplay.linkImage(linked, handle(off), false));
		// While the lock is held, linkImage must wait: after 500 ms the linker is still alive, and
		// it finishes once the lock is released.
		synchronized (LLUIDisplay.Instance) { // as LLUIPainter.draw holds it while it draws
			linker.start();
			linker.join(500);
			assertTrue(linker.isAlive());
		}
		linker.join();
		assertEquals(RED, NSystemDisplay.readPixel(linked, 0, 0));
	}
}
