package com.fenreren.graphics.image.decoder;

import com.fenreren.engine.PixelUtil;
import com.fenreren.graphics.image.PixelRenderer;
import com.fenreren.graphics.image.pixels.PixelMapper;
import com.fenreren.graphics.image.pixels.PixelUnpacker;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Implementation of image decoder for indexed (palette) images with less than 8 bits per pixels.
 */
public class PackedIndexedReplicatedDecoder extends AbstractBitmapDecoder implements PixelMapper, PixelRenderer {

	// ------------------------------------------------------------------
	// Members and initialization
	// ------------------------------------------------------------------

	/** Bit depth. */
	private final int bitDepth;

	/**
	 * @param context context
	 * @param bitDepth bit depth
	 */
	public PackedIndexedReplicatedDecoder(ImageContext context, int bitDepth) {
		super(context);
		this.bitDepth = bitDepth;
	}

	// ------------------------------------------------------------------
	// PixelMapper
	// ------------------------------------------------------------------

	/** Expands a stored pixel value, replicating it on the three color channels. */
	@Override
	public int toArgb(int pixel) {
		// The scaled value is copied into red, green and blue by multiplying by 0x010101, e.g.
		// 0x55 becomes 0x555555, before alpha is made opaque.
		pixel *= PixelUnpacker.scaleFactor(bitDepth);
		pixel = pixel*0x010101;
		pixel = PixelUtil.makeOpaque(pixel);
		return pixel;
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		// Colors pack by gray level only, and alpha is dropped.
		return (PixelUtil.toGray(pixel)&0xFF)/PixelUnpacker.scaleFactor(bitDepth);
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
		PixelUnpacker.unpack(wrapImage(bytes,bigEndian), this, canvas, bitDepth);
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		// Only 1, 2 and 4 bits are accepted; any other depth throws here.
		switch(bitDepth) {
		case 1: return 15;
		case 2: return 14;
		case 4: return 13;
		default: throw new RuntimeException();
		}
	}

}
