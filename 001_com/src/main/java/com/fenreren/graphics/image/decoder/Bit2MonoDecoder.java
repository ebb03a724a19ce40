/*
 * Decodes images packed at 2 bits per pixel: bit 1 is alpha and bit 0 is color. PixelUnpacker
 * extracts each 2-bit value and calls mapPixel, which expands it with toArgb; fromArgb reduces a
 * color back to those two bits.
 */
package com.fenreren.graphics.image.decoder;

import com.fenreren.engine.PixelUtil;
import com.fenreren.graphics.image.pixels.PixelMapper;
import com.fenreren.graphics.image.pixels.PixelUnpacker;
import com.fenreren.graphics.image.PixelRenderer;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Image decoder for 2 bit monochrome images (1 bit alpha, 1 bit color).
 */
public class Bit2MonoDecoder extends AbstractBitmapDecoder implements PixelMapper, PixelRenderer {

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 * @param context decoding context
	 */
	public Bit2MonoDecoder(ImageContext context) {
		super(context);
	}

	// ------------------------------------------------------------------
	// PixelMapper
	// ------------------------------------------------------------------

	/** Expands a stored pixel value. */
	@Override
	public int toArgb(int pixel) {
		// Each bit switches a whole channel group: 3 gives opaque white 0xFFFFFFFF, 2 gives opaque
		// black 0xFF000000, 1 gives transparent white 0x00FFFFFF, 0 gives 0.
		int result =
			( ((pixel&2)==2) ? 0xFF000000:0x00000000)|
			( ((pixel&1)==1) ? 0x00FFFFFF:0x00000000);
		return result;
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		// The alpha bit is set only when PixelUtil.isAlphaFull accepts the color; any partial
		// alpha becomes bit 1 clear.
		int result =
			( PixelUtil.isAlphaFull(pixel)   ? 0x2:0);
		// The gray level divided by PixelUnpacker.scaleFactor(1) supplies the color bit.
		result |= (PixelUtil.toGray(pixel)&0xFF)/PixelUnpacker.scaleFactor(1);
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
		// 2 is the bit width of one stored pixel (alpha bit plus color bit).
		PixelUnpacker.unpack(wrapImage(bytes,bigEndian), this, canvas, 2);
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		return 18;
	}

}
