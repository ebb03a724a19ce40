package com.fenreren.graphics.blending;

/**
 * Blends an ARGB colour over another.
 */
public class ColorBlender {

	/**
	 * Draws src over dst with the global alpha (0 to 255), which scales the alpha of src.
	 *
	 * @return the ARGB result.
	 */
	public static int blend(int globalAlpha, int src, int dst) {
		int a = (src >>> 24) * (globalAlpha & 0xFF) / 255;
		int result = (a + (dst >>> 24) * (255 - a) / 255) << 24;
		for (int shift = 0; shift < 24; shift += 8) {
			int s = src >> shift & 0xFF, d = dst >> shift & 0xFF;
			result |= (s * a + d * (255 - a)) / 255 << shift;
		}
		return result;
	}
}
