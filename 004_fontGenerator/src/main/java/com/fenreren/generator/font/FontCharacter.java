package com.fenreren.generator.font;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** One character of a font: its code, and its image (dark ink on a light background) decoded from PNG data. */
public class FontCharacter {
	public final int code;
	/** The width of the image, known once loaded. */
	public int width;
	/** The image, {@code null} until loaded. */
	public BufferedImage image;
	private final byte[] data;

	public FontCharacter(int code, byte[] data) {
		this.code = code;
		this.data = data;
	}

	/** Decodes the image of the character (once). */
	public void load() throws IOException {
		if (image == null) {
			image = ImageIO.read(new ByteArrayInputStream(data));
			if (image == null) {
				throw new IOException("not an image: character " + code);
			}
			width = image.getWidth();
		}
	}

	/** @return The ink of the pixel (x, y), from 0 (background, or out of the image) to 255 (opaque). */
	public int getOpacity(int x, int y) {
		if (x >= image.getWidth() || y >= image.getHeight()) {
			return 0;
		}
		int argb = image.getRGB(x, y);
		int gray = ((argb >> 16 & 0xff) + (argb >> 8 & 0xff) + (argb & 0xff)) / 3;
		if (image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
			// the gray levels as written (getRGB would take them as linear)
			gray = image.getRaster().getSample(x, y, 0) * 255 / ((1 << image.getColorModel().getComponentSize(0)) - 1);
		}
		return (255 - gray) * (argb >>> 24) / 255;
	}
}
