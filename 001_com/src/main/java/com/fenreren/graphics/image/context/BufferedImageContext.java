package com.fenreren.graphics.image.context;

import com.fenreren.backend.ImageBackend;

import ej.fp.Image;

/**
 * An alpha-only image (formats A8, A4, A2, A1): keeps the decoded alpha of each pixel and repaints the image in
 * the colour it is drawn with.
 */
public class BufferedImageContext extends ImageContext {

	private int[] alpha;

	public BufferedImageContext(Image image, int format, int handle) {
		super(image, format, handle);
	}

	@Override
	public void endDecoding() {
		Image image = getImage();
		int w = image.getWidth();
		alpha = new int[w * image.getHeight()];
		for (int i = 0; i < alpha.length; i++) {
			alpha[i] = image.readPixel(i % w, i / w) >>> 24;
		}
		super.endDecoding();
	}

	@Override
	public void drawTo(ImageBackend backend, int color) {
		Image image = getImage();
		int w = image.getWidth();
		for (int i = 0; alpha != null && i < alpha.length; i++) {
			image.drawPixel(i % w, i / w, alpha[i] << 24 | (color & 0xFFFFFF));
		}
	}
}
