package com.fenreren.generator.font.format;

import com.fenreren.generator.font.FontCharacter;

import fontGenerator.FontStreamLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A font read from an .ejf file: a ZIP holding one PNG per character, named by its code ({@code 0x41}), and a
 * {@code Header} XML entry ({@code FontGenerator/FontProperties} with the Height, Width (-1: proportional), Baseline
 * (row + 1), Space, Style, Filter attributes and the Identifier elements, and {@code FontCharacterProperties} with
 * one Character element per character), as {@code MetaFontGenerator} writes it.
 */
public class StandardFont extends Font {
	/**
	 * Reads an .ejf font.
	 *
	 * @return The font, or {@code null} if the file holds no Header.
	 */
	public static Font load(FontStreamLoader loader) throws IOException {
		Map<String, byte[]> entries = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(loader.open())) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				entries.put(entry.getName(), in.readAllBytes());
			}
		}
		byte[] header = entries.get("Header");
		if (header == null) {
			return null;
		}
		StandardFont font = new StandardFont();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(header)).getDocumentElement();
			Element properties = (Element) root.getElementsByTagName("FontProperties").item(0);
			font.height = Integer.parseInt(properties.getAttribute("Height"));
			font.width = Integer.parseInt(properties.getAttribute("Width"));
			font.baseline = Integer.parseInt(properties.getAttribute("Baseline")) - 1;
			font.space = Integer.parseInt(properties.getAttribute("Space"));
			font.styles = parseStyle(properties.getAttribute("Style"));
			font.filters = parseStyle(properties.getAttribute("Filter"));
			// written last to first
			NodeList identifiers = properties.getElementsByTagName("Identifier");
			int count = identifiers.getLength();
			font.identifiers = new int[count];
			for (int i = 0; i < count; i++) {
				font.identifiers[count - 1 - i] = Integer.decode(((Element) identifiers.item(i)).getAttribute("Value"));
			}
			NodeList characters = root.getElementsByTagName("Character");
			font.characters = new FontCharacter[characters.getLength()];
			for (int i = 0; i < font.characters.length; i++) {
				String index = ((Element) characters.item(i)).getAttribute("Index");
				if (!entries.containsKey(index)) {
					throw new IOException("no image for the character " + index);
				}
				font.characters[i] = new FontCharacter(Integer.decode(index), entries.get(index));
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad Header", e);
		}
		Arrays.sort(font.characters, Comparator.comparingInt(c -> c.code));
		return font;
	}

	private static int parseStyle(String style) {
		return (style.indexOf('b') != -1 ? 1 : 0) | (style.indexOf('i') != -1 ? 2 : 0)
				| (style.indexOf('u') != -1 ? 4 : 0);
	}
}
