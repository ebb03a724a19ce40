package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.pixels.StreamReader;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Image decoder for RGB images encoded on 16 bits (5 bits red + 6 bits green + 5 bits blue).
 */
public class Rgb565Decoder extends AbstractDirectColorDecoder {

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 *	@param context decoding context.
	 */
	public Rgb565Decoder(ImageContext context) {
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
		return reader.readU16();
	}

	/** Expands a stored pixel value. */
	@Override
	public int toArgb(int pixel) {
		int result = 0;
		// The format has no alpha, so decoded pixels are always opaque. Channels are not
		// bit-replicated, e.g. 0xFFFF gives 0xFFF8FCF8.
		result |= 0xFF000000;
		result |= (pixel&0x0000F800)<<8;
		result |= (pixel&0x000007E0)<<5;
		result |= (pixel&0x0000001F)<<3;
		return result;
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		int result = 0;
		// Alpha is dropped, and each channel keeps its top 5, 6 and 5 bits.
		result |= (pixel&0x00F80000)>>8;
		result |= (pixel&0x0000FC00)>>5;
		result |= (pixel&0x000000F8)>>3;
		return result;
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		return 4;
	}

}
