package com.fenreren.bosStackB.bosStackE.bosStackD;

import pelreRix.bosStackB.ImageHandle;

/**
 * Decodes PNG images of indexed colours (a palette) into a new off-screen image.
 */
public class PaletteDecoder extends RasterDecoder {

    @Override
    public boolean accepts(ImageHandle image, int length) {
        return isPng(image, length) && colorType(image) == 3;
    }
}
