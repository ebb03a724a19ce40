package com.fenreren.backend.readers;

import com.fenreren.backend.AbstractPixelReader;
import com.fenreren.engine.Bitmap;

/**
 * Reads an image of format 20 (4 bits of opacity a pixel, a glyph of a font) in the colour of the flags.
 */
public class Format20PixelReader extends AbstractPixelReader {

	public Format20PixelReader(final Bitmap image, final int flags) {
		super(image, flags);
	}

	@Override
	public int readPixel(final int x, final int y) {
		// Four bits per pixel; readAlpha is given the width of one opacity value to read at (x,
		// y).
		return readAlpha(x, y, 4);
	}
}
