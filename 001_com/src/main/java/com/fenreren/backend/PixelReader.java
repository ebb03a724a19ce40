/*
 * Contract for reading one pixel as an int at x, y coordinates.
 */
package com.fenreren.backend;

public interface PixelReader {

	public int readPixel(final int x, final int y); 
}
