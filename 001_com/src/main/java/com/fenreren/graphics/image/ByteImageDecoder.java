/*
 * Pixel decoder base that adds a helper to wrap a byte array in an ImageStream with a reverse
 * flag, while decodeBytes stays abstract for subclasses.
 */
package com.fenreren.graphics.image;

import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

public abstract class ByteImageDecoder extends PixelDecoder
{
    public ByteImageDecoder(ImageContext plane)
    {
        super(plane);
    }

    protected ImageStream wrapImage(byte[] bytes, boolean reverse)
    {
        return new ImageStream(bytes, reverse);
    }
}
