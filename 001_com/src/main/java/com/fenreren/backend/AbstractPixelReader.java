package com.fenreren.backend;

import com.fenreren.engine.Bitmap;

import com.fenreren.engine.memory.Memory;

public abstract class AbstractPixelReader implements PixelReader {

	public byte format;

	/** Backend image address */
	protected int address;

	protected int stride;

	protected int colorMask;

	public AbstractPixelReader(final Bitmap image, final int flags) {
		this.address = image.readInt(0);
		this.stride = image.readShort(8);
		// Only the RGB bits of flags are kept, so the alpha that readAlpha shifts into the top
		// byte never overlaps them.
		this.colorMask = flags & 0xffffff;
	}


	/**
	 * Reads the level of the pixel, of the given bits (8, 4, 2 or 1), in the image's memory (rows of stride bytes,
	 * the first pixel of a byte in its low bits), and returns it as the alpha of the colour.
	 */
	protected int readAlpha(final int x, final int y, final int bits) {
		final int perByte = 8 / bits;
		final int max = (1 << bits) - 1;
		final int b = Memory.getInstance().readByte(address + y * stride + x / perByte);
		final int level = b >> (x % perByte * bits) & max;
		// Scales the level to 0..255; for 2 bits, level 2 gives 2*255/3 = 170.
		return (level * 255 / max) << 24 | colorMask;
	}
}
