package com.fenreren.graphics.image.display;

import com.fenreren.engine.PixelUtil;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;
import com.fenreren.graphics.image.PixelDecoder;
import com.fenreren.graphics.image.PixelRenderer;
import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.fenreren.microbsp.microui.Tools;

/**
 * The display's own pixel format (format 0) when it has more than 4 bits a pixel: 32 (ARGB8888, opaque), 24
 * (RGB888), 16 (RGB565), 8 (RGB332), other depths grey levels. Converts between ARGB and display pixels and
 * decodes raw images of that format (whole bytes a pixel).
 */
public class HighDepthBitmapDecoder extends PixelDecoder implements PixelRenderer {

	/**
	 * Picks the conversion in toArgb and fromArgb and the number of bytes read for each pixel.
	 */
	protected final int bpp;

	public HighDepthBitmapDecoder(LcdDisplayExtended display, ImageContext context, int bpp) {
		super(context);
		this.bpp = bpp;
	}

	@Override
	public int getDepth() {
		return 0;
	}

	/** Display pixel to ARGB. */
	@Override
	public int toArgb(int pixel) {
		switch (bpp) {
		case 32:
		case 24:
			// Alpha is forced to 0xFF, so even 32-bit pixels come out opaque.
			return 0xFF000000 | pixel;
		case 16:
			// In RGB565, 0x07E0 holds green 63, which expand widens to 255, giving 0xFF00FF00.
			return 0xFF000000 | expand(pixel >> 11, 5) << 16 | expand(pixel >> 5, 6) << 8 | expand(pixel, 5);
		case 8:
			// RGB332 uses 3 bits of red, 3 bits of green and 2 bits of blue.
			return 0xFF000000 | expand(pixel >> 5, 3) << 16 | expand(pixel >> 2, 3) << 8 | expand(pixel, 2);
		default:
			// Grey levels come from the low bits: with 4 bits, a pixel of 8 gives 8 * 255 / 15 =
			// 136.
			int level = expand(pixel, Math.min(bpp, 8));
			return 0xFF000000 | level << 16 | level << 8 | level;
		}
	}

	/** ARGB to display pixel. */
	@Override
	public int fromArgb(int argb) {
		int r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, b = argb & 0xFF;
		switch (bpp) {
		case 32:
		case 24:
			return argb & 0xFFFFFF;
		case 16:
			// Keeps the high bits of each channel: 0xFF8040 gives 31 << 11 | 32 << 5 | 8 = 0xFC08.
			return (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
		case 8:
			return (r >> 5) << 5 | (g >> 5) << 2 | b >> 6;
		default:
			// Keeps the top min(bpp, 8) bits of the luminance; 4 bits shift it right by 4.
			return PixelUtil.luminance(r, g, b) >> (8 - Math.min(bpp, 8));
		}
	}

	/** Widens a value of the given number of bits to 8 bits. */
	protected static int expand(int value, int bits) {
		int max = (1 << bits) - 1;
		// The mask drops the bits above the field, so callers pass shifted pixels unmasked.
		// Integer division maps 0 to 0 and the maximum to 255; 16 of 5 bits gives 131.
		return (value & max) * 255 / max;
	}

	@Override
	protected void decodeBytes(byte[] bytes, boolean bigEndian) {
		ImageStream stream = new ImageStream(bytes, bigEndian);
		// Bits are rounded up to whole bytes: 24 gives 3, 12 gives 2.
		int size = (bpp + 7) / 8;
		int w = canvas.getImage().getWidth();
		int h = canvas.getImage().getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The stride is multiplied by the pixel size, so here it counts pixels: size 2,
				// stride 100 and (3, 1) give 206 bytes after the data offset.
				int at = stream.getDataOffset() + (y * stream.getStride() + x) * size;
				int pixel = size == 1 ? Tools.getU8(bytes, at) : size == 2 ? Tools.get16(bytes, at, bigEndian)
						: size == 3 ? Tools.get24(bytes, at, bigEndian) : Tools.get32(bytes, at, bigEndian);
				drawPixel(x, y, toArgb(pixel));
			}
		}
	}
}
