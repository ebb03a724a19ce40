package com.fenreren.generator.font.format;

import com.fenreren.generator.font.FontCharacter;
import com.ist.microej.font.Range;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A font: its characters sorted by code, and its properties. The methods return 0, or an error code.
 */
public abstract class Font {
	/** Bits per pixel of the generated font: 1, 2, 4 or 8. */
	public int bpp = 1;
	public FontCharacter[] characters = new FontCharacter[0];
	/** Width of every character, or -1 for a proportional font. */
	public int width = -1;
	public int height;
	/** Row of the baseline, from 0 at the top. */
	public int baseline;
	/** Width of the space character. */
	public int space;
	/** Styles and filters: 1 bold, 2 italic, 4 underlined. */
	public int styles;
	public int filters;
	/** Identifiers of the character scripts the font covers. */
	public int[] identifiers = new int[0];

	/** Decodes the image of every character. */
	public int decode() {
		try {
			for (FontCharacter c : characters) {
				c.load();
			}
			return 0;
		} catch (IOException e) {
			return 6;
		}
	}

	/** Keeps only the characters in {@code ranges} ({@code null}: keeps all); 18 when no character is left. */
	public int crop(Range[] ranges) {
		if (ranges != null) {
			List<FontCharacter> kept = new ArrayList<>();
			for (FontCharacter c : characters) {
				for (Range range : ranges) {
					if (range.contains(c.code)) {
						kept.add(c);
						break;
					}
				}
			}
			characters = kept.toArray(new FontCharacter[0]);
		}
		return characters.length == 0 ? 18 : 0;
	}

	/** Copies the properties and characters of {@code source} into this font. */
	public int clone(Font source) {
		bpp = source.bpp;
		characters = source.characters.clone();
		width = source.width;
		height = source.height;
		baseline = source.baseline;
		space = source.space;
		styles = source.styles;
		filters = source.filters;
		identifiers = source.identifiers.clone();
		return 0;
	}
}
