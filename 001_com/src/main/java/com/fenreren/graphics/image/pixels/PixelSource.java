package com.fenreren.graphics.image.pixels;

import com.fenreren.graphics.image.context.ImageStream;

public interface PixelSource {
    /** Reads the next pixel and returns its color. */
    int readPixel(ImageStream stream, StreamReader reader);
    /** Skips a pixel lying outside the visible area. */
    int skipPixel(ImageStream stream, StreamReader reader);
}
