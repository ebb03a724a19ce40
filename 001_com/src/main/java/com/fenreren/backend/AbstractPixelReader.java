package com.fenreren.backend;

import com.fenreren.bosStackB.Bitmap;

public abstract class AbstractPixelReader implements PixelReader {

	public byte format;

	/** Backend image address */
	protected int address;

	protected int stride;

	protected int colorMask;

	public AbstractPixelReader(final Bitmap image, final int flags) {
		this.address = image.readInt(0);
		this.stride = image.readShort(8);
		this.colorMask = flags & 0xffffff;
	}

}
