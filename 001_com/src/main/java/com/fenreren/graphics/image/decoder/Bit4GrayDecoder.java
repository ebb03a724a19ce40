/*
 * Decodes images with one byte per pixel: the high nibble is alpha and the low nibble is gray.
 * Since each pixel is a whole byte, ScanlineRenderer drives the rows directly and calls readPixel,
 * which reads the byte through skipPixel and expands it with toArgb. fromArgb packs an ARGB color
 * back into that byte.
 */
package com.fenreren.graphics.image.decoder;

import com.fenreren.engine.PixelUtil;
import com.fenreren.graphics.image.PixelRenderer;
import com.fenreren.graphics.image.pixels.PixelSource;
import com.fenreren.graphics.image.pixels.PixelUnpacker;
import com.fenreren.graphics.image.pixels.ScanlineRenderer;
import com.fenreren.graphics.image.pixels.StreamReader;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Image decoder for 4 bit grayscale images with 4 bit alpha.
 */
public class Bit4GrayDecoder extends AbstractBitmapDecoder implements PixelSource, PixelRenderer {

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 * @param context decoding context.
	 */
	public Bit4GrayDecoder (ImageContext context) {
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
		// One unsigned byte holds both nibbles, so skipping a pixel advances the stream by exactly
		// one byte.
		return reader.readU8();
	}

	/* (non-Javadoc)
	 * @see com.fenreren.graphics.image.pixels.PixelSource#readPixel(com.fenreren.graphics.image.context.ImageStream, com.fenreren.graphics.image.pixels.StreamReader)
	 */
	@Override
	public int readPixel(ImageStream stream, StreamReader reader) {
		return toArgb(skipPixel(stream, reader));
	}

	/** Expands a stored pixel value. */
	@Override
	public int toArgb(int pixel) {
		int result = 0;
		// The gray nibble is copied into both halves of a byte, e.g. 0xC becomes 0xCC.
		int rgb = (pixel&0xF);
		rgb |= rgb<<4;
		// The alpha nibble is written twice, to bits 28-31 and 24-27, replicating it; pixel 0x9C
		// expands to 0x99CCCCCC.
		result |= (pixel&0xF0) << 24;
		result |= (pixel&0xF0) << 20;
		result |= (rgb<<16);
		result |= (rgb<<8);
		result |= (rgb<<0);
		return result;
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		int result = 0;
		// Keeps only the top four alpha bits, placed in the high nibble of the stored byte.
		result |= ((pixel>>24)&0xF0);
		// The gray level divided by PixelUnpacker.scaleFactor(4) supplies the low nibble.
		result |= (PixelUtil.toGray(pixel)&0xFF)/PixelUnpacker.scaleFactor(4);
		return result;
	}

	// ------------------------------------------------------------------
	// AbstractImageDecoder
	// ------------------------------------------------------------------

	@Override
	protected void decodeBytes(byte[] bytes, boolean bigEndian) {
		ScanlineRenderer.renderRows(wrapImage(bytes,bigEndian),this,canvas);
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		return 16;
	}

}
