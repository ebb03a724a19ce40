package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.ByteImageDecoder;
import com.fenreren.graphics.image.pixels.PixelSource;
import com.fenreren.graphics.image.pixels.ScanlineRenderer;
import com.fenreren.graphics.image.pixels.StreamReader;
import com.fenreren.graphics.image.context.ByteCursor;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Decoder for image pixels stored in a linear array (i.e. row by row), one (or several) byte(s) per pixel.
 */
public abstract class AbstractLinearDecoder extends ByteImageDecoder implements PixelSource {

	/**
	 * @param context decoding context
	 */
	public AbstractLinearDecoder(ImageContext context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.fenreren.graphics.image.ByteImageDecoder#decodeBytes(byte[], boolean)
	 */
	@Override
	protected void decodeBytes(byte[] bytes, boolean bigEndian) {
		// Rows are read through a ByteCursor over the whole array, which readPixel relies on when
		// it casts the stream back.
		ScanlineRenderer.renderRows(new ByteCursor(bytes, bigEndian),this,canvas);
	}

	// ------------------------------------------------------------------
	// PixelSource methods
	// ------------------------------------------------------------------

	/**
	 * @see com.fenreren.graphics.image.pixels.PixelSource#skipPixel(com.fenreren.graphics.image.context.ImageStream, com.fenreren.graphics.image.pixels.StreamReader)
	 */
	@Override
	public int skipPixel(ImageStream stream, StreamReader reader) {
		// Each pixel in the row stream is a one-byte value that is used as an offset into the
		// pixel data.
		return reader.readU8();
	}

	/* (non-Javadoc)
	 * @see com.fenreren.graphics.image.pixels.PixelSource#readPixel(com.fenreren.graphics.image.context.ImageStream, com.fenreren.graphics.image.pixels.StreamReader)
	 */
	@Override
	public int readPixel(ImageStream stream, StreamReader reader) {
		// The cast only holds for the ByteCursor that decodeBytes passes in. skipPixel runs before
		// readPixelFromStream, so getOffset there already lies past the index byte.
		return readPixelFromStream((ByteCursor)stream,skipPixel(stream,reader));
	}

	/**
	 * Decode a pixel at a specific offset in the stream.
	 * @param cursor byte cursor
	 * @param ofs offset of the pixel to decode
	 * @return decoded pixel
	 */
	protected abstract int readPixelFromStream(ByteCursor cursor,int ofs);

}
