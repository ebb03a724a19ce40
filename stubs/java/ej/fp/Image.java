package ej.fp;

/**
 * Stand-in for the front panel's image (MicroEJ front-panel framework): ARGB pixels held in an int array.
 */
public class Image {

	private final int width;
	private final int height;
	private final boolean keepTransparency;
	private int[] pixels;

	/**
	 * An image of the given size filled with the background colour; without transparency, alpha is always 0xFF.
	 */
	public Image(int width, int height, int background, boolean keepTransparency) {
		this.width = width;
		this.height = height;
		this.keepTransparency = keepTransparency;
		this.pixels = new int[width * height];
		fillRectangle(0, 0, width, height, background);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void drawPixel(int x, int y, int argb) {
		if (x >= 0 && y >= 0 && x < width && y < height) {
			pixels[y * width + x] = keepTransparency ? argb : argb | 0xFF000000;
		}
	}

	public int readPixel(int x, int y) {
		return pixels[y * width + x];
	}

	public void fillRectangle(int x, int y, int w, int h, int argb) {
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				drawPixel(i, j, argb);
			}
		}
	}

	public void drawRectangle(int x, int y, int w, int h, int argb) {
		drawLine(x, y, x + w - 1, y, argb);
		drawLine(x, y + h - 1, x + w - 1, y + h - 1, argb);
		drawLine(x, y, x, y + h - 1, argb);
		drawLine(x + w - 1, y, x + w - 1, y + h - 1, argb);
	}

	/** Bresenham line, both ends included. */
	public void drawLine(int x1, int y1, int x2, int y2, int argb) {
		int dx = Math.abs(x2 - x1), dy = -Math.abs(y2 - y1);
		int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			drawPixel(x1, y1, argb);
			if (x1 == x2 && y1 == y2) {
				return;
			}
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x1 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y1 += sy;
			}
		}
	}

	/** Copies a region of another image at (x, y) of this one. */
	public void drawImage(Image src, int srcX, int srcY, int w, int h, int x, int y) {
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				drawPixel(x + i, y + j, src.readPixel(srcX + i, srcY + j));
			}
		}
	}

	/** Frees the pixels; the image must not be used afterwards. */
	public void dispose() {
		pixels = null;
	}
}
