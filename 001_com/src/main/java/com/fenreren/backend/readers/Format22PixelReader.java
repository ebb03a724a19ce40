package com.fenreren.backend.readers;

import com.fenreren.backend.AbstractPixelReader;
import com.fenreren.engine.Bitmap;

/**
 * Reads an image of format 22 (1 bit of opacity a pixel, a glyph of a font) in the colour of the flags.
 */
public class Format22PixelReader extends AbstractPixelReader {

	public Format22PixelReader(final Bitmap image, final int flags) {
		super(image, flags);
	}

	@Override
	public int readPixel(final int x, final int y) {
		// One bit per pixel, so opacity is either off or on; readAlpha receives that width.
		return readAlpha(x, y, 1);
	}
}
