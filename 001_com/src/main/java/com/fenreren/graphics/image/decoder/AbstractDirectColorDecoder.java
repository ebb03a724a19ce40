/*
 * Base for decoders whose stored pixel maps straight to one ARGB value. A subclass supplies
 * skipPixel, which reads one raw stored value from the stream, and toArgb, which expands it.
 * decodeBytes hands the wrapped bytes to ScanlineRenderer together with this decoder, which draws
 * rows onto canvas through the readPixel defined here.
 */
package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.PixelRenderer;
import com.fenreren.graphics.image.pixels.PixelSource;
import com.fenreren.graphics.image.pixels.ScanlineRenderer;
import com.fenreren.graphics.image.pixels.StreamReader;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Base class for decoder of colored images whose pixels can directly be translated to RGB pixels.
 */
public abstract class AbstractDirectColorDecoder extends AbstractBitmapDecoder implements PixelSource, PixelRenderer {

	/**
	 * Constructor.
	 * @param context decoding context.
	 */
	public AbstractDirectColorDecoder (ImageContext context) {
		super(context);
	}

	// ------------------------------------------------------------------
	// AbstractImageDecoder
	// ------------------------------------------------------------------

	@Override
	protected void decodeBytes(byte[] bytes, boolean bigEndian) {
		// The bigEndian flag goes into the wrapped stream, so multi-byte pixels are read in the
		// image's byte order.
		ScanlineRenderer.renderRows(wrapImage(bytes,bigEndian),this,canvas);
	}

	// ------------------------------------------------------------------
	// PixelSource
	// ------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see com.fenreren.graphics.image.pixels.PixelSource#readPixel(com.fenreren.graphics.image.context.ImageStream, com.fenreren.graphics.image.pixels.StreamReader)
	 */
	@Override
	public int readPixel(ImageStream stream, StreamReader reader) {
		// Reading goes through skipPixel, so reading and skipping a pixel consume exactly the same
		// bytes; only the ARGB conversion is added.
		return toArgb(skipPixel(stream,reader));
	}

}
