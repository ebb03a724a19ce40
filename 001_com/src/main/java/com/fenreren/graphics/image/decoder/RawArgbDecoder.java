package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.pixels.StreamReader;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * 32bpp ARGB image decoder.
 */
public class RawArgbDecoder extends AbstractDirectColorDecoder {

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 * @param context decoding context.
	 */
	public RawArgbDecoder(ImageContext context) {
		super(context);
	}

	// ------------------------------------------------------------------
	// PixelSource
	// ------------------------------------------------------------------

	/**
	 * @see com.fenreren.graphics.image.pixels.PixelSource#skipPixel(com.fenreren.graphics.image.context.ImageStream, com.fenreren.graphics.image.pixels.StreamReader)
	 */
	@Override
	public int skipPixel(ImageStream stream, StreamReader reader) {
		// Four bytes per pixel, already in ARGB order, so toArgb and fromArgb pass values through
		// unchanged.
		return (reader.readInt32());
	}

	/** Expands a stored pixel value. */
	@Override
	public int toArgb(int pixel) {
		return (pixel);
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		return (pixel);
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		return 2;
	}

}
