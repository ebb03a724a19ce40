/*
 * Decodes 8-bit images at one byte per pixel. ScanlineRenderer walks the rows and calls readPixel,
 * which consumes the byte through skipPixel and converts it with toArgb. The stored byte goes
 * entirely into the alpha channel of the ARGB value, with red, green and blue left at zero, and
 * fromArgb recovers it unchanged.
 */
package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.pixels.PixelSource;
import com.fenreren.graphics.image.pixels.ScanlineRenderer;
import com.fenreren.graphics.image.pixels.StreamReader;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Decoder for 8 bit indexed images.
 */
public class ByteIndexedDecoder extends AbstractIndexedDecoder implements PixelSource {

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 * @param context decoding context
	 */
	public ByteIndexedDecoder(ImageContext context) {
		super(context);
	}

	// ------------------------------------------------------------------
	// AbstractImageDecoder
	// ------------------------------------------------------------------

	@Override
	protected void decodeBytes(byte[] bytes, boolean bigEndian) {
		ScanlineRenderer.renderRows(wrapImage(bytes,bigEndian),this,canvas);
	}

	// ------------------------------------------------------------------
	// PixelSource
	// ------------------------------------------------------------------

	/**
	 * @see com.fenreren.graphics.image.pixels.PixelSource#skipPixel(com.fenreren.graphics.image.context.ImageStream, com.fenreren.graphics.image.pixels.StreamReader)
	 */
	@Override
	public int skipPixel(ImageStream stream, StreamReader reader) {
		// Exactly one unsigned byte per pixel, so values range from 0 to 255.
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
		// The byte becomes the alpha channel with zero color, e.g. 0x80 gives 0x80000000.
		return pixel << 24;
	}

	/** Packs a color into a stored pixel value. */
	@Override
	public int fromArgb(int pixel) {
		// The unsigned shift keeps the result in 0-255 even when the top bit is set; a signed
		// shift would return a negative value for bytes of 0x80 and above.
		return pixel >>> 24;
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		return 8;
	}

}
