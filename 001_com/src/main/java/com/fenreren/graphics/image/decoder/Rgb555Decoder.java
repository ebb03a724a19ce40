package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.pixels.StreamReader;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;
import com.fenreren.microbsp.microui.Tools;

/**
 * Image decoder for ARGB images encoded on 16 bits (1 bit alpha + 5 bits red + 5 bits green + 5 bits blue).
 */
public class Rgb555Decoder extends AbstractDirectColorDecoder {

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 * @param context decoding context.
	 */
	public Rgb555Decoder(ImageContext context) {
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
		// The top bit gives all-or-nothing alpha. Each 5-bit channel moves to the top of its byte
		// with the low three bits zero, e.g. 0xFFFF gives 0xFFF8F8F8.
		result |= ((pixel&0x8000)==0x8000 ? 0xFF000000:0);
		result |= (pixel&0x7C00)<<9;
		result |= (pixel&0x03E0)<<6;
		result |= (pixel&0x001F)<<3;
		return result;
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		int result = 0;
		// Only a fully opaque color sets the alpha bit, and the low three bits of each channel are
		// dropped.
		result |= (Tools.isFullyOpaque(pixel) ? 0x8000:0);
		result |= (pixel&0x00F80000)>>9;
		result |= (pixel&0x0000F800)>>6;
		result |= (pixel&0x000000F8)>>3;
		return result;
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		return 5;
	}

}
