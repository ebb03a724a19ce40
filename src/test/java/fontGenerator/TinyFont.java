package fontGenerator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Writes a small .ejf font: A, B, C, é, 4 rows high, '#' ink, '+' half ink, '.' background. */
public final class TinyFont {
	static final int[] CODES = { 0x41, 0x42, 0x43, 0xe9 };
	static final String[][] GLYPHS = { { ".#.", "#+#", "###", "#.#" }, { "##.", "###", "#.#", "##." },
			{ "##", "#.", "#.", "##" }, { ".#", "##", "#.", "##" } };

	static File write(File file) throws IOException {
		// -1 writes a proportional font.
		return write(file, -1);
	}

	/** Writes the font with every character {@code width} pixels wide, or proportional (-1). */
	public static File write(File file, int width) throws IOException {
		StringBuilder characters = new StringBuilder();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < CODES.length; i++) {
				String[] rows = GLYPHS[i];
				// Each image is as wide as its rows, so A is 3 pixels wide and é is 2.
				BufferedImage image = new BufferedImage(rows[0].length(), rows.length, BufferedImage.TYPE_BYTE_GRAY);
				for (int y = 0; y < rows.length; y++) {
					for (int x = 0; x < rows[y].length(); x++) {
						// '#' is black ink, '+' is mid gray and '.' is white. Any other character
						// gives index -1 and throws.
						image.getRaster().setSample(x, y, 0, new int[] { 0, 0x80, 0xff }["#+.".indexOf(rows[y].charAt(x))]);
					}
				}
				// The entry name and the Character Index are the hex code, so 0xe9 gives "0xe9".
				String index = "0x" + Integer.toHexString(CODES[i]);
				zip.putNextEntry(new ZipEntry(index));
				ImageIO.write(image, "png", zip);
				characters.append("<Character Index=\"" + index + "\"/>");
			}
			zip.putNextEntry(new ZipEntry("Header"));
			// The header's Width is the given width, so -1 marks the font proportional.
			zip.write(("<FontGenerator><FontProperties Height=\"4\" Width=\"" + width + "\" Baseline=\"4\" Space=\"2\""
					+ " Style=\"pb\" Filter=\"b\"><Identifier Value=\"34\"/></FontProperties><FontCharacterProperties>" + characters
					+ "</FontCharacterProperties></FontGenerator>").getBytes());
		}
		return file;
	}
}
