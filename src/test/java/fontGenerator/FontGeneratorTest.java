package fontGenerator;

import static org.junit.jupiter.api.Assertions.*;

import com.fenreren.generator.FontResource;
import com.fenreren.generator.font.format.Font;
import com.fenreren.generator.font.format.StandardFont;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontGeneratorTest {
	@TempDir
	File dir;
	final ByteArrayOutputStream log = new ByteArrayOutputStream();
	final ErrorLogger logger = new ErrorLogger(new PrintStream(log, true));

	private FontSpecification build(String line) throws IOException {
		// Messages are prefixed "fonts.list:3: ". The line splits on ':' into path, ranges and
		// bits per pixel.
		FontSource[] sources = FontListHelper.parseSources(TinyFont.write(new File(dir, "tiny.ejf")).getParent(), ':');
		return new FontSpecificationBuilder(logger)
				.buildFont(new FontDescriptor(new DescriptorContext("fonts.list", 3), sources, line.split(":")));
	}

	private static int[] codes(Font font) {
		return Arrays.stream(font.characters).mapToInt(c -> c.code).toArray();
	}

	@Test
	void buildsSpecificationFromListLine() throws IOException {
		// The font holds A, B, C and é. Only A and B are in 0x41-0x42 and only é is in the block,
		// so C is dropped.
		FontSpecification spec = build("/tiny.ejf:0x41-0x42;LATIN_1_SUPPLEMENT:4");
		assertEquals(4, spec.font.bpp);
		assertTrue(spec.check(logger));
		assertArrayEquals(new int[] { 0x41, 0x42, 0xe9 }, codes(spec.font));
		// Bits per pixel is 1 when the field is absent.
		assertEquals(1, build("tiny.ejf").font.bpp);
		// An empty ranges field keeps every character. A fourth field only warns, and the font is
		// still built.
		assertNotNull(build("tiny.ejf::8:extra"));
		assertEquals("fonts.list:3: warning: only path:ranges:bpp are read, ignored extra", log.toString().trim());
	}

	@Test
	void reportsBadListLines() throws IOException {
		String[][] cases = { { "none.ejf", "error: cannot find or read the font none.ejf" },
				{ "tiny.ejf:0x42-0x41", "error: invalid value 0x42-0x41" }, { "tiny.ejf:latin", "invalid value latin" },
				{ "tiny.ejf:BASIC_LATIN(0xe9)", "0xe9 is not in BASIC_LATIN" },
				{ "tiny.ejf:SURROGATES_AREA", "invalid value SURROGATES_AREA: no code point is in this block" },
				{ "tiny.ejf::3", "error: bits per pixel must be 1, 2, 4 or 8, not 3" },
				{ "tiny.ejf::x", "error: invalid value x" } };
		for (String[] c : cases) {
			log.reset();
			// Each bad line gives null and exactly one message carrying the context prefix.
			assertNull(build(c[0]), c[0]);
			assertTrue(log.toString().startsWith("fonts.list:3: ") && log.toString().contains(c[1]), log.toString());
		}
	}

	@Test
	void findsFontsInDirectoriesAndJars() throws IOException {
		File jar = new File(dir, "fonts.jar");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("jarred/tiny.ejf"));
			zip.write(Files.readAllBytes(TinyFont.write(new File(dir, "t.ejf")).toPath()));
		}
		// The empty entry and the missing folder are dropped, leaving the folder and the jar.
		FontSource[] sources = FontListHelper.parseSources(dir + ":" + jar + "::" + dir + "/missing", ':');
		assertEquals(2, sources.length);
		FontSpecification spec = new FontSpecificationBuilder(logger).buildFont(
				new FontDescriptor(new DescriptorContext("l", 1), sources, new String[] { "jarred/tiny.ejf" }));
		// A font found in a jar is named as the jar, "!", then the entry.
		assertEquals(jar + "!/jarred/tiny.ejf", spec.fileName);
	}

	/** Offset of the glyph record of {@code code} in a raw font, read as the comment of RawFont says. */
	private static int glyph(byte[] font, int code) {
		ByteBuffer b = ByteBuffer.wrap(font);
		// Bits 2 and 3 of byte 9, plus one, give the size of a range bound. Only its first byte is
		// read, so codes must be at most 0xff here.
		int bound = (font[9] >> 2 & 3) + 1;
		int index = 0;
		for (int r = 0; r < b.getShort(0x1a); r++) {
			int at = b.getShort(0x18) + r * 2 * bound;
			int first = font[at] & 0xff, last = font[at + bound] & 0xff;
			// This assumes the code falls in some range. With ranges 0x41-0x43 and 0xe9-0xe9, code
			// 0xe9 gets glyph index 3.
			if (code <= last) {
				index += code - first;
				break;
			}
			index += last - first + 1;
		}
		return b.getShort(b.getShort(0x1c) + 2 * index);
	}

	@Test
	void mainGeneratesRawFontsAndRecordsThem() throws IOException {
		TinyFont.write(new File(dir, "tiny.ejf"));
		new File(dir, "fonts").mkdir();
		TinyFont.write(new File(dir, "fonts/tiny.ejf"));
		File list1 = new File(dir, "a.list");
		File list2 = new File(dir, "b.list");
		Files.writeString(list1.toPath(), "# a font\n\n/tiny.ejf:0x41-0x43;0xe9:2\n");
		Files.writeString(list2.toPath(), "none.ejf\nfonts/tiny.ejf\n");
		File out = new File(dir, "out");
		String[] args = { dir.getPath(), out.getPath(), list1.getPath(), list2.getPath() };
		// One font fails, so the exit code is 1. The other fonts are still written.
		assertEquals(1, Main.run(args, new PrintStream(log, true)));
		assertEquals(list2 + ":1: error: cannot find or read the font none.ejf", log.toString().trim());

		byte[] raw = Files.readAllBytes(new File(out, "tiny.ejf_raw").toPath());
		assertEquals("MEJ_FNT\7", new String(raw, 0, 8));
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 0, 0x10, 0, 4, 0, 4 }, Arrays.copyOfRange(raw, 8, 18));
		int a = glyph(raw, 0x41);
		// advance, width, height, x, y, then rows ".#." "#+#" "###" "#.#" at 2 bpp, first pixel lowest
		assertArrayEquals(new byte[] { 3, 3, 4, 0, 0, 0x0c, 0x37, 0x3f, 0x33 }, Arrays.copyOfRange(raw, a, a + 9));
		int e = glyph(raw, 0xe9);
		// é is 2 pixels wide, so its advance is 2.
		assertArrayEquals(new byte[] { 2, 2, 4, 0, 0, 0x0c, 0x0f, 0x03, 0x0f }, Arrays.copyOfRange(raw, e, e + 9));
		assertTrue(new File(out, "fonts/tiny.ejf_raw").isFile());
		String data = Files.readString(new File(out, "font_immutables_list.data").toPath());
		assertTrue(data.contains("id=\"ej.microui.fonts.list\""), data);
		// The raw fonts are joined by ':', each with a leading "/".
		assertTrue(data.contains("value=\"/tiny.ejf_raw:/fonts/tiny.ejf_raw\""), data);
		assertEquals("font_immutables_list.data",
				Files.readString(new File(out, "generated_fonts.immutables.list").toPath()).trim());

		// without its header: the same bytes after the header
		assertTrue(new RawFontGenerator(dir + "/bare", "bare", false).build(build("tiny.ejf:0x41-0x43;0xe9:2"), logger));
		// The same bytes from offset 0x28 onward, so the header takes 40 bytes.
		assertArrayEquals(Arrays.copyOfRange(raw, 0x28, raw.length), Files.readAllBytes(new File(dir, "bare_raw").toPath()));
		// a value that does not fit its field fails the font
		FontSpecification wide = build("tiny.ejf");
		// 300 does not fit the one byte that holds it.
		wide.font.space = 300;
		assertFalse(new RawFontGenerator(dir + "/wide", "wide", true).build(wide, logger));
		assertTrue(log.toString().endsWith("error: invalid value 300: does not fit a byte of the raw font\n"), log.toString());
	}

	@Test
	void mainReportsRangesThatLeaveNoCharacter() throws IOException {
		TinyFont.write(new File(dir, "tiny.ejf"));
		File list = new File(dir, "a.list");
		// 0x7f is not one of the font's characters, so no character is left.
		Files.writeString(list.toPath(), "tiny.ejf:0x7f\n");
		String[] args = { dir.getPath(), new File(dir, "out").getPath(), list.getPath() };
		assertEquals(1, Main.run(args, new PrintStream(log, true)));
		assertEquals(list + ":1: error: no character of the font tiny.ejf is in its ranges", log.toString().trim());
	}

	@Test
	void metaFontReadsBackTheSame() throws IOException {
		FontSpecification spec = build("tiny.ejf");
		assertTrue(new MetaFontGenerator(dir + "/meta.ejf", "meta.ejf").build(spec, logger), log.toString());
		Font meta = StandardFont.load(new FontStreamLoader(new DirectoryFontSource(dir), "meta.ejf"));
		assertEquals(0, meta.decode());
		assertArrayEquals(codes(spec.font), codes(meta));
		// Width -1 is the proportional font that TinyFont writes by default. 34 is the identifier
		// in its header.
		assertArrayEquals(new int[] { 4, -1, 3, 2, 1, 1, 34 }, new int[] { meta.height, meta.width, meta.baseline,
				meta.space, meta.styles, meta.filters, meta.identifiers[0] });
		for (int i = 0; i < meta.characters.length; i++) {
			assertEquals(spec.font.characters[i].width, meta.characters[i].width);
			for (int y = 0; y < 4; y++) {
				for (int x = 0; x < meta.characters[i].width; x++) {
					assertEquals(spec.font.characters[i].getOpacity(x, y), meta.characters[i].getOpacity(x, y));
				}
			}
		}
	}

	@Test
	void formatsResourcePaths() {
		FontGenerator relative = new RawFontGenerator("f", "fonts/a.ejf", true);
		FontGenerator absolute = new RawFontGenerator("f", "/fonts/a.ejf", true);
		// The absolute formatter adds a leading "/" and the relative one drops it, whatever the
		// input. Both append _raw.
		assertEquals("/fonts/a.ejf_raw", new AbsolutePathFormatter().format((FontResource) relative));
		assertEquals("/fonts/a.ejf_raw", new AbsolutePathFormatter().format((Object) absolute));
		assertEquals("fonts/a.ejf_raw", new RelativePathFormatter().format((FontResource) absolute));
		assertEquals("fonts/a.ejf_raw", new RelativePathFormatter().format((Object) relative));
	}

	@Test
	void searchesRanges() {
		int[] starts = { 10, 20, 30 };
		int[] found = Arrays.stream(new int[] { 5, 10, 15, 20, 25, 30, 35 })
				.map(c -> FontListHelper.searchRange(starts, 0, 2, c)).toArray();
		// A code below the first start gives -2. Codes from a start up to the next start give that
		// range, and 35 gives -1.
		assertArrayEquals(new int[] { -2, 0, 0, 1, 1, 2, -1 }, found);
	}
}
