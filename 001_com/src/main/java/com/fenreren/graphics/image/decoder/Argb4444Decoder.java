package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.pixels.StreamReader;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Image decoder for ARGB images encoded on 16 bits (4 bits alpha + 4 bits red + 4 bits green + 4 bits blue).
 */
public class Argb4444Decoder extends AbstractDirectColorDecoder {

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 * @param context decoding context.
	 */
	public Argb4444Decoder(ImageContext context) {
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
		// Each 4-bit field is copied into both nibbles of its 8-bit channel, e.g. 0xF5A3 expands
		// to 0xFF55AA33.
		result |= (pixel&0xF000)<<16;
		result |= (pixel&0xF000)<<12;
		result |= (pixel&0x0F00)<<12;
		result |= (pixel&0x0F00)<<8;
		result |= (pixel&0x00F0)<<8;
		result |= (pixel&0x00F0)<<4;
		result |= (pixel&0x000F)<<4;
		result |= (pixel&0x000F)<<0;
		return result;
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		int result = 0;
		// Keeps only the high nibble of each channel, e.g. 0xFF55AA33 packs to 0xF5A3. The alpha
		// mask has the sign bit set, so it needs the unsigned shift.
		result |= (pixel&0xF0000000)>>>16;
		result |= (pixel&0x00F00000)>>12;
		result |= (pixel&0x0000F000)>>8;
		result |= (pixel&0x000000F0)>>4;
		return result;
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		return 6;
	}

}
