package com.fenreren.graphics.image.context;

import com.fenreren.backend.ImageBackend;
import com.fenreren.engine.PixelUtil;

import ej.fp.Image;

/**
 * An image of the registry: the front-panel image holding its pixels, its format, its handle, and whether it is
 * fully opaque.
 */
public class ImageContext {

	public final int handle;
	public final int format;
	private Image image;
	private boolean fullyOpaque;

	public ImageContext(Image image, int format, int handle) {
		this.image = image;
		this.format = format;
		this.handle = handle;
	}

	public Image getImage() {
		return image;
	}

	/** No decoder reads the palette (the indexed ones read the colour table from the image bytes): nothing is kept. */
	public void setPalette(int palette) {
	}

	/** Called once the pixels are decoded: notes whether every pixel is opaque. */
	public void endDecoding() {
		// Stops at the first pixel without full alpha; an image with no pixels counts as opaque.
		fullyOpaque = true;
		for (int y = 0; fullyOpaque && y < image.getHeight(); y++) {
			for (int x = 0; fullyOpaque && x < image.getWidth(); x++) {
				fullyOpaque = PixelUtil.isAlphaFull(image.readPixel(x, y));
			}
		}
	}

	/** Prepares the pixels for drawing in the given colour; an image with its own colours needs nothing. */
	public void drawTo(ImageBackend backend, int color) {
		// the pixels hold their colours already
	}

	/** Forgets the image. */
	public void release() {
		// After this getImage returns null, and endDecoding must not be called.
		image = null;
	}

	/** Whether the image is fully opaque. */
	public boolean isValid() {
		// This is only the opacity flag: it is false until endDecoding or setDirty sets it.
		return fullyOpaque;
	}

	/**
	 * The argument is the opacity itself: true makes isValid return true.
	 */
	public void setDirty(boolean fullyOpaque) {
		this.fullyOpaque = fullyOpaque;
	}
}
