package com.fenreren.graphics.font;

/**
 * How the pixels of a glyph are stored: pixel mask (0), bits per pixel (1), and whether records are wide (2).
 */
public class GlyphBits {

	private final byte[] values = new byte[3];

	public GlyphBits(int unused) {
	}

	public void set(int index, byte value) {
		values[index] = value;
	}

	public void set(int index, boolean flag) {
		values[index] = (byte) (flag ? 1 : 0);
	}

	public byte get(int index) {
		return values[index];
	}

	public boolean isFlagged(int index) {
		return values[index] != 0;
	}
}
