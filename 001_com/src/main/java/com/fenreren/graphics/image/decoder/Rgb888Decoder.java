package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.pixels.StreamReader;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Image decoder for RGB images encoded on 24 bits.
 */
public class Rgb888Decoder extends AbstractDirectColorDecoder {

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 * @param context decoding context.
	 */
	public Rgb888Decoder(ImageContext context) {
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
		return reader.readU24();
	}

	/** Expands a stored pixel value. */
	@Override
	public int toArgb(int pixel) {
		// The three stored bytes are the RGB value; alpha is forced opaque.
		return 0xFF000000|pixel;
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		// Alpha is discarded; only the 24 color bits are stored.
		return pixel&0x00FFFFFF;
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		return 3;
	}

}
