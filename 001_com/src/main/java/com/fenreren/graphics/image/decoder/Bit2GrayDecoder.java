/*
 * Decodes images packed at 4 bits per pixel: bits 0-1 hold a gray level and bits 2-3 hold alpha.
 * PixelUnpacker splits the bytes and passes each 4-bit value back through mapPixel, which expands
 * it to ARGB with toArgb; fromArgb goes the other way.
 */
package com.fenreren.graphics.image.decoder;

import com.fenreren.engine.PixelUtil;
import com.fenreren.graphics.image.pixels.PixelMapper;
import com.fenreren.graphics.image.pixels.PixelUnpacker;
import com.fenreren.graphics.image.PixelRenderer;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Image decoder for 2 bit grayscale images with 2 bit alpha.
 */
public class Bit2GrayDecoder extends AbstractBitmapDecoder implements PixelMapper, PixelRenderer {

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 * @param context decoding context.
	 */
	public Bit2GrayDecoder (ImageContext context) {
		super(context);
	}

	// ------------------------------------------------------------------
	// PixelMapper
	// ------------------------------------------------------------------

	/** Expands a stored pixel value. */
	@Override
	public int toArgb(int pixel) {
		// The 2-bit gray is replicated to fill 8 bits: gray 2 (binary 10) becomes 1010 and then
		// 0xAA, so 3 gives 0xFF and 0 gives 0x00.
		int rgb = pixel&3;
		rgb |= (rgb<<2);
		rgb |= (rgb<<4);

		// Alpha stays in bits 2-3 (values 0, 4, 8, 12); OR-ing in a copy shifted right by 2 and
		// then left by 4 replicates it, e.g. 0x8 becomes 0xA and then 0xAA.
		int alpha = pixel&0xC;
		alpha |= (alpha>>2);
		alpha |= (alpha<<4);

		int result = 0;
		result |= (alpha << 24);
		result |= (rgb   << 16);
		result |= (rgb   <<  8);
		result |= (rgb   <<  0);

		return result;
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		int result = 0;
		// The top two alpha bits (31-30) land in bits 3-2, the alpha field of the stored pixel.
		result |= ((pixel>>28)&0x0C);
		// The 8-bit gray level is divided by PixelUnpacker.scaleFactor(2) and OR-ed into the low
		// bits.
		result |= (PixelUtil.toGray(pixel)&0xFF)/PixelUnpacker.scaleFactor(2);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.fenreren.graphics.image.pixels.PixelMapper#mapPixel(com.fenreren.graphics.image.context.ImageStream, int)
	 */
	@Override
	public int mapPixel(ImageStream stream, int value) {
		return toArgb(value);
	}

	// ------------------------------------------------------------------
	// AbstractImageDecoder
	// ------------------------------------------------------------------

	@Override
	protected void decodeBytes(byte[] bytes, boolean bigEndian) {
		// 4 is the bit width of one stored pixel (2 gray + 2 alpha), not the gray depth.
		PixelUnpacker.unpack(wrapImage(bytes,bigEndian), this, canvas, 4);
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		return 17;
	}

}
