package com.fenreren.graphics.image;

import com.fenreren.engine.memory.ImageHandle;

/**
 * Decodes PNG images of indexed colours (a palette) into a new off-screen image.
 */
public class PaletteDecoder extends RasterDecoder {

    @Override
    public boolean accepts(ImageHandle image, int length) {
        // Colour type 3 is the indexed one, the only type RasterDecoder refuses; the decoding
        // itself is RasterDecoder's.
        return isPng(image, length) && colorType(image) == 3;
    }
}
