package com.fenreren.graphics.pixel;

import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.Window;
import com.fenreren.graphics.blending.ColorBlender;

/**
 * Writes the colour of a graphics context (RGB, opaque) over its pixels with a coverage (0 to 255), inside its clip.
 */
public class PixelWriter {

	/**
	 * One window serves every caller, so prepareWindow must run before writePixel.
	 */
	private static Window window;

	/** Sets the graphics context the next pixels are written in. */
	public static void prepareWindow(Window w) {
		window = w;
	}

	/** Blends the context's colour over the pixel at (x, y) with the given coverage. */
	public static void writePixel(int x, int y, int coverage) {
		// Zero or negative coverage, or a pixel outside the window, changes nothing; coverage
		// above 255 counts as 255.
		if (coverage <= 0 || !Window.contains(window, x, y)) {
			return;
		}
		GraphicsEngine engine = GraphicsEngine.Instance;
		int dst = engine.platformReadARGBPixel(window, x, y);
		// The context's colour, Window.getIndex, is made opaque before it is blended over the
		// current pixel.
		engine.platformDrawARGBPixel(window, x, y, ColorBlender.blend(Math.min(coverage, 255), Window.getIndex(window) | 0xFF000000, dst));
		// Only line y is marked for flushing.
		engine.setFlushLimits(window, y, y);
	}
}
