/*
 * Renders each character of a font into a ZIP archive and pairs it with an XML header that
 * describes the font. The inherited build fills the StandardFont returned by newFont and then
 * calls generate. generate draws each glyph onto a white canvas and writes it as a PNG into a
 * temporary folder. It copies that file into a ZIP entry named by the character's padded hex code
 * and then deletes it. The XML header is built alongside and stored last, as the "Header" entry.
 * On failure the method reports a file error through the reporter and returns false, and the
 * finally block closes the ZIP stream on every path.
 */
package fontGenerator;

import com.fenreren.generator.font.FontCharacter;
import com.fenreren.generator.font.format.Font;
import com.fenreren.generator.font.format.StandardFont;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A {@link FontGenerator} that generates a META font. */
public final class MetaFontGenerator extends FontGenerator {
	/**
	 * filePath is the ZIP archive that generate writes, and getFilePath reads it back.
	 */
	public MetaFontGenerator(String filePath, String resourcePath) {
		super(filePath, resourcePath);
	}

	@Override
	protected final Font newFont() {
		return new StandardFont();
	}

	@Override
	protected final boolean generate(final Font font, final ErrorReporter reporter, ErrorContext context) {
		ZipOutputStream zos = null;
		try {
			// If the temporary folder cannot be created, generate returns false without reporting
			// anything.
			String pixelFolder = System.getProperty("java.io.tmpdir") + File.separator + "fontgen";
			File tmpD = new File(pixelFolder);
			if (!tmpD.exists()) {
				if (!tmpD.mkdirs()) {
					return false;
				}
			}

			final FontCharacter[] characters = font.characters;
			// The last character's code sets the padding width for every entry name: if it is 8364
			// (hex 20ac), hexDigits is 4 and code 65 becomes "0x0041".
			final int charCount = characters.length;
			// computed number of hexadecimal digits
			final int hexDigits = ((charCount == 0)
					? 0
					: Integer.toHexString(characters[charCount - 1].code).length());
			final int width = font.width;
			final int height = font.height;

			// unique prefix for the temporary image files
			Random random = new Random(System.currentTimeMillis());
			// Masking the truncated millisecond count with Integer.MAX_VALUE clears its sign bit,
			// so the bound passed to nextInt is not negative.
			String tmpPrefix = random.nextInt((int) System.currentTimeMillis() & Integer.MAX_VALUE) + "_";

			// Open the ZIP file
			File file = null;
			try {
				file = new File(getFilePath());
				zos = new ZipOutputStream(new FileOutputStream(file));
			} catch (final Exception e) {
				reporter.report(context.fileError(getFilePath()));
				return false;
			}

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			Document document = null;

			try {
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				document = documentBuilder.newDocument();
			} catch (final Exception e) {
				reporter.report(context.fileError(getFilePath()));
				return false;
			}

			// Create the META Contents
			Element root = document.createElement("FontGenerator");
			Element informations = document.createElement("Informations");
			informations.setAttribute("Version", "2.0");
			informations.setAttribute("Vendor", "ExampleVendor");

			Element fontProperties = document.createElement("FontProperties");
			// The name is the file name without its last four characters, so "serif.zip" gives
			// "serif".
			fontProperties.setAttribute("Name", file.getName().substring(0, file.getName().length() - 4));
			fontProperties.setAttribute("Height", String.valueOf(height));
			fontProperties.setAttribute("Width", String.valueOf(width));
			// The header stores a baseline one higher than font.baseline.
			fontProperties.setAttribute("Baseline", String.valueOf(font.baseline + 1));
			fontProperties.setAttribute("Space", String.valueOf(font.space));

			final int styles = font.styles;
			final int filters = font.filters;
			final boolean isBold = ((styles & 1) == 1);
			final boolean isItalic = ((styles & 2) == 2);
			final boolean isUnderlined = ((styles & 4) == 4);
			final boolean isFilteredBold = ((filters & 1) == 1);
			final boolean isFilteredItalic = ((filters & 2) == 2);
			final boolean isFilteredUnderlined = ((filters & 4) == 4);
			String style = "";
			// "p" is added only when every style bit matches its filter bit: styles 1 with filters
			// 1 gives "pb", while styles 3 with filters 1 gives "bi".
			if ((isBold == isFilteredBold) && (isItalic == isFilteredItalic)
					&& (isUnderlined == isFilteredUnderlined)) {
				style = "p";
			}
			if (isBold) {
				style += "b";
			}
			if (isItalic) {
				style += "i";
			}
			if (isUnderlined) {
				style += "u";
			}
			fontProperties.setAttribute("Style", style);

			String filterStyle = "";
			if (isFilteredBold) {
				filterStyle += "b";
			}
			if (isFilteredItalic) {
				filterStyle += "i";
			}
			if (isFilteredUnderlined) {
				filterStyle += "u";
			}
			fontProperties.setAttribute("Filter", filterStyle);

			// Set the identifiers list
			final int identifierCount = font.identifiers.length;
			// Identifiers are appended in reverse order, so the last identifier of the font comes
			// first in the XML.
			for (int i = identifierCount - 1; i >= 0; i -= 1) {
				final Element identifier = document.createElement("Identifier");
				identifier.setAttribute("Value", String.valueOf(font.identifiers[i]));
				fontProperties.appendChild(identifier);
			}

			Element fontCharacterProperties = document.createElement("FontCharacterProperties");
			for (int i = 0; i < charCount; i += 1) {
				characters[i].load();
				// A font width of -1 makes each image take the character's own width, while all
				// images share the font height.
				final int w = (width == -1 ? characters[i].width : width);
				final int h = height;

				// Create the image of the character
				BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics graphics = image.createGraphics();
				graphics.setColor(Color.WHITE);
				graphics.fillRect(0, 0, w, h);
				graphics.setColor(Color.BLACK);
				// The glyph is drawn at the origin over a white fill, so any area the glyph image
				// does not cover stays white.
				graphics.drawImage(characters[i].image, 0, 0, null);
				graphics.dispose();

				// Write the tmp image
				final String index = toPaddedHex(characters[i].code, hexDigits);
				File tmpFontFile = new File(pixelFolder + File.separator + tmpPrefix + index);

				try {
					ImageIO.write(image, "png", tmpFontFile);
					image.flush();
				} catch (final IOException e) {
					tmpFontFile.delete();
					reporter.report(context.fileError(tmpFontFile.getAbsolutePath()));
					return false;
				}

				// Write the entry in the zip
				try {
					// The same padded hex string names both the ZIP entry and the Character Index
					// attribute, which links each image to its XML element.
					zos.putNextEntry(new ZipEntry(index));
					// read the image
					final DataInputStream datais = new DataInputStream(new FileInputStream(tmpFontFile));
					try {
						// The whole temporary PNG is read into one buffer sized by available() and
						// then copied into the open entry.
						final byte[] buffer = new byte[datais.available()];
						datais.readFully(buffer);
						zos.write(buffer);
					} finally {
						datais.close();
					}

					zos.closeEntry();
				} catch (final IOException e) {
					tmpFontFile.delete();
					reporter.report(context.fileError(getFilePath()));
					return false;
				}
				// Delete the temporary file
				tmpFontFile.delete();

				// Now add the XML information
				final Element character = document.createElement("Character");
				character.setAttribute("Index", index);
				character.setAttribute("LeftSpace", "0");
				character.setAttribute("RightSpace", "0");

				fontCharacterProperties.appendChild(character);
			}

			// Write the header
			document.appendChild(root);
			root.appendChild(informations);
			root.appendChild(fontProperties);
			root.appendChild(fontCharacterProperties);

			try {
				final Transformer transformer = TransformerFactory.newInstance().newTransformer();
				final StreamResult out = new StreamResult(new ByteArrayOutputStream());
				transformer.transform(new DOMSource(document), out);

				zos.putNextEntry(new ZipEntry("Header"));
				// getBytes uses the platform default charset to encode the serialized header.
				zos.write(out.getOutputStream().toString().getBytes());
				zos.closeEntry();
				zos.close();
			} catch (final Exception e) {
				reporter.report(context.fileError(getFilePath()));
				return false;
			}

			return true;
		} catch (final Exception e) {
			// Any other exception is reported as a file error on the output path, and control then
			// falls through to return false.
			reporter.report(context.fileError(getFilePath()));
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (final Exception e) {
				}
			}
		}

		return false;
	}

	/**
	 * Left-pads the hex form with zeros up to length digits after a "0x" prefix, so (10, 3) gives
	 * "0x00a"; a longer hex string is kept whole.
	 */
	private static String toPaddedHex(final int number, final int length) {
		final String hex = Integer.toHexString(number);
		final StringBuffer b = new StringBuffer();
		b.append("0x");
		for (int i = hex.length(); i < length; i++) {
			b.append("0");
		}
		b.append(hex);

		return b.toString();
	}
}
