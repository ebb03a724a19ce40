package com.fenreren.tools;

/**
 * Geometry helpers of the MicroUI library.
 */
public class GeometryTools {

	private GeometryTools() {
	}

	/**
	 * Checks that an array of <code>arrayLength</code> elements can hold a rectangle of pixels written from
	 * <code>offset</code>, a row every <code>scanlength</code> elements.
	 *
	 * @throws IllegalArgumentException
	 *             if a row is longer than the scan length.
	 * @throws ArrayIndexOutOfBoundsException
	 *             if a pixel falls out of the array.
	 */
	public static void checkScanBounds(int arrayLength, int offset, int scanlength, int width, int height) {
		if (width > 0 && height > 0) {
			if (Math.abs(scanlength) < width) {
				throw new IllegalArgumentException();
			}
			int lastRow = offset + (height - 1) * scanlength;
			if (offset < 0 || lastRow < 0 || Math.max(offset, lastRow) + width > arrayLength) {
				throw new ArrayIndexOutOfBoundsException();
			}
		}
	}
}
