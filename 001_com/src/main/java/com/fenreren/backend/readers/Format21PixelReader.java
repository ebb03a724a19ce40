package com.fenreren.backend.readers;

import com.fenreren.backend.AbstractPixelReader;
import com.fenreren.engine.Bitmap;

/**
 * Reads an image of format 21 (2 bits of opacity a pixel, a glyph of a font) in the colour of the flags.
 */
public class Format21PixelReader extends AbstractPixelReader {

	public Format21PixelReader(final Bitmap image, final int flags) {
		super(image, flags);
	}

	@Override
	public int readPixel(final int x, final int y) {
		// Two bits per pixel gives four opacity levels; the bit width is passed straight to
		// readAlpha.
		return readAlpha(x, y, 2);
	}
}
