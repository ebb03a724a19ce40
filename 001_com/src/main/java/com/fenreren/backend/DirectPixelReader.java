/*
 * Exposes an image held by ImageRegistry as a PixelReader: the constructor takes the address from
 * the bitmap's first int and hands it to drawTo with the flags, and readPixel asks the registry
 * for each pixel.
 */
package com.fenreren.backend;

import com.fenreren.engine.Bitmap;
import com.fenreren.graphics.image.ImageRegistry;

public class DirectPixelReader implements PixelReader { 

	public byte format;

	/** Backend image address */
	private int address;

	public DirectPixelReader(final ImageBackend backend, final Bitmap image, final int flags) {
		this.address = image.readInt(0);
		ImageRegistry.drawTo(backend, this.address, flags);
	}

	@Override
	public int readPixel(final int x, final int y) {
		return ImageRegistry.getPixelAt(address, x, y);
	}

}
