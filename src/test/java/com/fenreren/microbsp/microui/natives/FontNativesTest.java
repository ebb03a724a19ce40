package com.fenreren.microbsp.microui.natives;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ej.microui.display.LLUIPainter;
import fontGenerator.Main;
import fontGenerator.TinyFont;

/**
 * Raw fonts that fontGenerator.Main makes from the small font of its tests (A, B, C, é, 4 rows), at 1, 2, 4 and 8
 * bits per pixel, fixed width 9 ("fixed") and 300 ("wide", u16 glyph fields), registered and drawn by the natives.
 */
class FontNativesTest {

	/**
	 * For the tiny fonts the name ends in their bits per pixel, which substring(4) gives for
	 * fonts.list.
	 */
	static final String[] FONTS = { "tiny1", "tiny2", "tiny4", "tiny8", "fixed", "wide" };
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
	/**
	 * Index 0 A, 1 B, 2 space, 3 C, 4 tab, 5 é, 6 A, 7 B, 8 C.
	 */
	static final char[] ABC = "AB C\t\u00e9ABC".toCharArray();
	/**
	 * A drawn at (1, 1) in a 6x6 image, rows ended by '|'.
	 */
	static final String A = "......|..#...|.#.#..|.###..|.#.#..|......|";

	@TempDir
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		DisplayNativesTest.start();
		StringBuilder list = new StringBuilder("fixed.ejf\nwide.ejf\n");
		// bad_raw is listed too, so its registration reaches the header check.
		StringBuilder names = new StringBuilder("generated-fonts/bad_raw");
		for (String font : FONTS) {
			// -1 for the proportional fonts.
			int width = font.equals("fixed") ? 9 : font.equals("wide") ? 300 : -1;
			TinyFont.write(new File(dir, font + ".ejf"), width);
			list.append(width == -1 ? font + ".ejf::" + font.substring(4) + "\n" : "");
			names.append(" generated-fonts/" + font + ".ejf_raw");
		}
		Files.writeString(new File(dir, "fonts.list").toPath(), list);
		// the simulator reads its resources from the class path
		File out = new File(new File(FontNativesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				"generated-fonts");
		assertEquals(0, Main.run(new String[] { dir.getPath(), out.getPath(), dir + "/fonts.list" }, System.err));
		// Only the eight header bytes. Registration refuses it with -3, while a name with no file
		// gets -4.
		Files.write(new File(out, "bad_raw").toPath(), "MEJ_FNT\6".getBytes());
		System.setProperty("frontpanel.fonts.internal.list", names.toString());
	}

	/** Registers the font, returns its 16-byte MicroUI struct. */
	static ByteBuffer register(String name, int error) {
		byte[] font = new byte[16];
		// The name is passed with its quotes, and its length counts them.
		byte[] quoted = ("\"generated-fonts/" + name + "\"").getBytes();
		assertEquals(error, NSystemDisplay.addInternalFont(quoted, quoted.length, font));
		return ByteBuffer.wrap(font).order(ByteOrder.LITTLE_ENDIAN);
	}

	static int id(String font) {
		return register(font + ".ejf_raw", 0).getInt(0);
	}

	/** The half-inked pixel of A: a blend, except at 1 bpp (the fixed-width fonts are 1 bpp). */
	static String half(String font) {
		return font.equals("tiny1") || !font.startsWith("tiny") ? "." : "+";
	}

	/** A w x h blue image drawn on in red. */
	static byte[] image(int w, int h) {
		byte[] gc = new byte[32];
		assertEquals(0, NSystemDisplay.openOffScreen(w, h, gc));
		color(gc, BLUE);
		LLUIPainter.fillRectangle(gc, 0, 0, w, h);
		color(gc, RED);
		return gc;
	}

	static void color(byte[] gc, int rgb) {
		ByteBuffer.wrap(gc).order(ByteOrder.LITTLE_ENDIAN).putInt(12, rgb);
	}

	/** The image's rows: '#' red, '.' blue, '+' a blend. */
	static String picture(byte[] gc, int w, int h) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < w * h; i++) {
			int p = NSystemDisplay.readPixel(gc, i % w, i / w);
			// Any colour other than the two drawn is shown as a blend.
			s.append(p == RED ? '#' : p == BLUE ? '.' : '+').append(i % w == w - 1 ? "|" : "");
		}
		return s.toString();
	}

	static String drawn(String font, int w, int h, char[] text, int offset, int length) {
		byte[] gc = image(w, h);
		assertEquals(0, NSystemDisplay.drawChars(gc, id(font), 1, 1, text, offset, length, 0, null, null));
		return picture(gc, w, h);
	}

	@Test
	void registersGeneratedFontsAndRejectsOthers() {
		ByteBuffer tiny = register("tiny1.ejf_raw", 0);
		// flags (bold << 4), 1 identifier, no descriptor, height, baseline, no external heap
		assertArrayEquals(new int[] { 0x10, 1, 0, 4, 4, 0 }, new int[] { tiny.getShort(4), tiny.get(6), tiny.get(7),
				tiny.getShort(8), tiny.getShort(10), tiny.getInt(12) });
		// Each registration takes the next id, even of a font registered before.
		assertEquals(tiny.getInt(0) + 1, register("fixed.ejf_raw", 0).getInt(0));
		assertEquals(0x110, register("fixed.ejf_raw", 0).getShort(4));
		register("bad_raw", -3);
		register("none.ejf_raw", -4);
	}

	@Test
	void givesIdentifiersAndDescriptor() {
		int[] identifiers = new int[1];
		assertEquals(0, NSystemDisplay.getFontIdentifiers(id("tiny2"), identifiers, false));
		assertEquals(0x22, identifiers[0]);
		assertEquals(0, NSystemDisplay.getFontDescriptor(id("tiny2"), new byte[0], false));
	}

	@Test
	void measuresProportionalAndFixedWidthText() {
		// Widths: A 3, B 3, space 2, C 2, tab 8, é 2.
		assertEquals(3 + 3 + 2 + 2 + 8 + 2, NSystemDisplay.charsWidth(id("tiny4"), ABC, 0, 6, null, null));
		assertEquals(9 * 9, NSystemDisplay.charsWidth(id("fixed"), ABC, 0, 6, null, null));
		assertEquals(8 + 2 + 3, NSystemDisplay.charsWidth(id("tiny4"), ABC, 4, 3, null, null));
		// a character the font does not hold is the first one, A
		assertEquals(3 + 3 + 3, NSystemDisplay.charsWidth(id("tiny4"), "@DZ".toCharArray(), 0, 3, null, null));
		assertEquals(-6, NSystemDisplay.charsWidth(-1, ABC, 0, 6, null, null));
	}

	@Test
	void drawsGlyphsBlendedWithTheColour() {
		for (String font : FONTS) {
			// Only row 2 matches, between its two strokes: pixel (2, 2) is the half-inked one.
			assertEquals(A.replace("#.#..|.#", "#" + half(font) + "#..|.#"), drawn(font, 6, 6, ABC, 0, 1), font);
		}
		int[] blends = new int[3];
		for (int i = 0; i < 3; i++) {
			byte[] gc = image(6, 6);
			NSystemDisplay.drawChars(gc, id(FONTS[i + 1]), 1, 1, ABC, 0, 1, 0, null, null);
			blends[i] = NSystemDisplay.readPixel(gc, 2, 2);
		}
		// At 2, 4 and 8 bpp, red is 255 times 1/3, 7/15 and 127/255, and red plus blue is 0xFF
		// each time.
		assertArrayEquals(new int[] { 0xFF5500AA, 0xFF770088, 0xFF7F0080 }, blends);
		// the space of a fixed-width font is as wide as its characters, as measured
		assertEquals("..#................##.|", drawn("fixed", 22, 6, "A B".toCharArray(), 0, 3).substring(23, 46));
	}

	@Test
	void clipsAndEndsCutTextWithAnEllipsis() {
		for (String font : FONTS) {
			byte[] gc = image(24, 6), deformed = image(24, 6);
			// Clip x 2..7, y 2..3. A row of the picture is 25 characters with its '|'.
			NSystemDisplay.setClip(gc, 2, 2, 6, 2);
			NSystemDisplay.setClip(deformed, 2, 2, 6, 2);
			assertEquals(0, NSystemDisplay.drawChars(gc, id(font), 1, 1, ABC, 6, 3, 0, null, null));
			assertEquals(0, NSystemDisplay.drawDeformedChars(deformed, id(font), 1, 1, ABC, 6, 3, 0, 1, 1, null, null));
			String full = drawn(font, 24, 6, ABC, 6, 3), cut = picture(gc, 24, 6);
			for (int i = 0; i < full.length(); i++) {
				boolean in = i % 25 >= 2 && i % 25 <= 7 && i / 25 >= 2 && i / 25 <= 3;
				assertEquals(in || full.charAt(i) == '|' ? full.charAt(i) : '.', cut.charAt(i), font + " at " + i);
			}
			// Drawn deformed at scale 1, the text is cut exactly as drawChars cuts it.
			assertEquals(cut, picture(deformed, 24, 6), font);
		}
		// "ABCABC..." is wider than the ellipsis width 12: "A..."
		String ellipsis = A.replace("|", "..................|").replace(".#.#....................|.....",
				".#.#.#.#.#..............|.....");
		int id = id("tiny1");
		for (boolean deformed : new boolean[] { false, true }) {
			byte[] gc = image(24, 6);
			// Offset 28 holds the width the text is cut to with an ellipsis.
			ByteBuffer.wrap(gc).order(ByteOrder.LITTLE_ENDIAN).putChar(28, (char) 12);
			// The measured width lets the natives tell the text passes the limit.
			int width = NSystemDisplay.charsWidth(id, ABC, 0, 9, null, null);
			assertEquals(0, deformed ? NSystemDisplay.drawDeformedChars(gc, id, 1, 1, ABC, 0, 9, width, 1, 1, null, null)
					: NSystemDisplay.drawChars(gc, id, 1, 1, ABC, 0, 9, width, null, null));
			assertEquals(ellipsis, picture(gc, 24, 6));
		}
	}

	@Test
	void drawsScaledAndRotatedText() {
		for (String font : FONTS) {
			byte[] gc = image(24, 6);
			assertEquals(0, NSystemDisplay.drawDeformedChars(gc, id(font), 1, 1, ABC, 6, 3, 0, 1, 1, null, null));
			assertEquals(drawn(font, 24, 6, ABC, 6, 3), picture(gc, 24, 6), font);
			ByteBuffer f = register(font + ".ejf_raw", 0);
			gc = image(10, 10);
			// The rotation natives take the 16-byte font struct rather than the id.
			assertEquals(0, NSystemDisplay.drawCharWithRotationNN(gc, f.array(), 'A', 5, 5, 5, 5, 90, 255, null));
			assertEquals("..........|..........|..........|......###.|.....#" + half(font) + "#..|......###.|", picture(gc, 10, 6));
			gc = image(10, 10);
			assertEquals(0, NSystemDisplay.drawCharWithRotationBil(gc, f.array(), 'A', 5, 5, 5, 5, 0, 255, null));
			// substring(55) skips 5 rows of 11 characters; unrotated, A starts at (5, 5).
			assertEquals("......#...|.....#" + half(font) + "#..|.....###..|.....#.#..|..........|",
					picture(gc, 10, 10).substring(55));
		}
		byte[] gc = image(24, 10);
		// Scaled 2x both ways.
		assertEquals(0, NSystemDisplay.drawDeformedChars(gc, id("tiny1"), 1, 1, ABC, 6, 3, 0, 2, 2, null, null));
		String scaled = picture(gc, 24, 10);
		assertEquals("..++++.###++.####.......|", scaled.substring(25, 50));
		assertEquals(".#++++####++.####.......|........................|", scaled.substring(200));
	}

	/** Draws, measures and draws deformed a new array each: weak references to the three arrays. */
	static List<WeakReference<char[]>> passedToTheTextNatives(int id, byte[] gc) {
		// Three separate arrays, so each weak reference shows on its own whether a native kept it.
		char[] drawn = "AB".toCharArray(), measured = "AB".toCharArray(), deformed = "AB".toCharArray();
		NSystemDisplay.drawChars(gc, id, 1, 1, drawn, 0, 2, 0, null, null);
		NSystemDisplay.charsWidth(id, measured, 0, 2, null, null);
		NSystemDisplay.drawDeformedChars(gc, id, 1, 1, deformed, 0, 2, 0, 1, 1, null, null);
		return List.of(new WeakReference<>(drawn), new WeakReference<>(measured), new WeakReference<>(deformed));
	}

	@Test
	void theTextNativesKeepNoArray() throws InterruptedException {
		List<WeakReference<char[]>> passed = passedToTheTextNatives(id("tiny1"), image(12, 6));
		// One System.gc may not clear them: up to 50 tries, 10 ms apart.
		for (int i = 0; i < 50 && passed.stream().anyMatch(text -> text.get() != null); i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertTrue(passed.stream().allMatch(text -> text.get() == null));
	}

	@Test
	void closesAFont() {
		int closed = id("tiny1"), open = id("tiny2");
		NSystemDisplay.closeFont(closed, false);
		// its index names no font any more (MicroUI then passes -1, which the natives refuse)
		assertThrows(NullPointerException.class, () -> NSystemDisplay.charsWidth(closed, ABC, 0, 1, null, null));
		assertEquals(3, NSystemDisplay.charsWidth(open, ABC, 0, 1, null, null));
	}

	@Test
	void cutsTextAtTheLimitWithoutItsWidthAndWhenScaled() {
		int id = id("tiny1");
		byte[] measured = image(24, 6), unmeasured = image(24, 6), scaled = image(24, 10);
		for (byte[] gc : new byte[][] { measured, unmeasured, scaled }) {
			// The scaled image gets the smaller limit, 10.
			ByteBuffer.wrap(gc).order(ByteOrder.LITTLE_ENDIAN).putChar(28, (char) (gc == scaled ? 10 : 12));
		}
		// a text width of 0 (not given) cuts as the measured width does: "A..."
		NSystemDisplay.drawChars(measured, id, 1, 1, ABC, 0, 9, NSystemDisplay.charsWidth(id, ABC, 0, 9, null, null), null, null);
		assertEquals(0, NSystemDisplay.drawChars(unmeasured, id, 1, 1, ABC, 0, 9, 0, null, null));
		assertEquals(picture(measured, 24, 6), picture(unmeasured, 24, 6));
		// twice as wide, A (6 pixels) and the ellipsis (7) pass the limit 10: the ellipsis alone, on the baseline
		assertEquals(0, NSystemDisplay.drawDeformedChars(scaled, id, 1, 1, ABC, 0, 9, 0, 2, 2, null, null));
		String row = "........................|";
		assertEquals(row.repeat(4) + "..#.#.#.................|" + row.repeat(5), picture(scaled, 24, 10));
	}
}
