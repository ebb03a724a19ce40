package com.fenreren.graphics.image.display;

import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;
import com.fenreren.microbsp.microui.LcdDisplayExtended;

/**
 * The display's own pixel format (format 0) when it has 1 to 4 bits a pixel: grey levels, several pixels a byte
 * (the first pixel in the low bits).
 */
public class LowDepthBitmapDecoder extends HighDepthBitmapDecoder {

	public LowDepthBitmapDecoder(LcdDisplayExtended display, ImageContext context, int bpp) {
		super(display, context, bpp);
	}

	@Override
	protected void decodeBytes(byte[] bytes, boolean bigEndian) {
		ImageStream stream = new ImageStream(bytes, bigEndian);
		// Pixels in a byte: 1 bit gives 8, 2 bits give 4, 4 bits give 2.
		int perByte = 8 / bpp;
		// Here the stride counts the bytes of a line.
		int lineBytes = stream.getStride();
		int w = canvas.getImage().getWidth();
		int h = canvas.getImage().getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int b = bytes[stream.getDataOffset() + y * lineBytes + x / perByte];
				// The first pixel of a byte sits in its low bits: with 2 bits, x = 5 reads byte 1
				// shifted by 2. expand in toArgb masks off the higher pixels and the sign bits.
				drawPixel(x, y, toArgb(b >> (x % perByte * bpp)));
			}
		}
	}
}
