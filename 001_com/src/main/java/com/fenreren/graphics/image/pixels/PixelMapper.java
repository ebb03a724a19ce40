package com.fenreren.graphics.image.pixels;

import com.fenreren.graphics.image.context.ImageStream;

public interface PixelMapper {
    /** Maps a packed pixel value to a color. */
    int mapPixel(ImageStream stream, int packed);
}
