package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.pixels.PixelMapper;
import com.fenreren.graphics.image.pixels.PixelUnpacker;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Decoder for packed (non-replicated) indexed images.
 */
public class PackedIndexedDecoder extends AbstractIndexedDecoder implements PixelMapper {

	// ------------------------------------------------------------------
	// Members and initialization
	// ------------------------------------------------------------------

	/** Bit depth. */
	private final int bitDepth;

	/**
	 * @param context decoding context
	 * @param bitDepth bit depth
	 */
	public PackedIndexedDecoder(ImageContext context, int bitDepth) {
		super(context);
		// Not checked here; it sets both the unpack width and the scale factor used by toArgb and
		// fromArgb.
		this.bitDepth = bitDepth;
	}

	@Override
	protected void decodeBytes(byte[] bytes, boolean bigEndian) {
		PixelUnpacker.unpack(wrapImage(bytes,bigEndian), this, canvas, bitDepth);
	}

	// ------------------------------------------------------------------
	// PixelMapper
	// ------------------------------------------------------------------

	/** Expands a stored pixel value. */
	@Override
	public int toArgb(int pixel) {
		// Multiplication binds tighter than the shift, so the scaled index ends up in the top
		// byte.
		return pixel*PixelUnpacker.scaleFactor(bitDepth) << 24;
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		// The unsigned shift keeps the top byte positive before it is divided back, which reverses
		// toArgb.
		return (pixel >>> 24)/PixelUnpacker.scaleFactor(bitDepth);
	}

	/* (non-Javadoc)
	 * @see com.fenreren.graphics.image.pixels.PixelMapper#mapPixel(com.fenreren.graphics.image.context.ImageStream, int)
	 */
	@Override
	public int mapPixel(ImageStream stream, int value) {
		return toArgb(value);
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		// Only 1, 2 and 4 bits are accepted; any other depth given to the constructor throws here.
		switch(bitDepth) {
		case 1: return 12;
		case 2: return 11;
		case 4: return 7;
		default: throw new RuntimeException();
		}
	}

}
