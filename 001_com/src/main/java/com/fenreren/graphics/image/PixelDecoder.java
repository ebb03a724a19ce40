/*
 * Base for decoders that draw into the image held by an ImageContext: drawPixel forwards each
 * pixel to it, and getDepth from Surface is left to subclasses.
 */
package com.fenreren.graphics.image;

import com.fenreren.graphics.image.context.ImageContext;

public abstract class PixelDecoder  implements com.fenreren.graphics.image.Surface
{
    public final ImageContext canvas;

    public PixelDecoder(ImageContext target)
    {
        this.canvas = target;
    }

    protected abstract void decodeBytes(byte[] bytes, boolean reversed);


    public void drawPixel(int x, int y, int color)
    {
        canvas.getImage().drawPixel(x, y, color);
    }

    /**
     * Returns valueA when condition holds, otherwise valueB.
     */
    protected int select(boolean condition, int valueA, int valueB)
    {
        if (condition)
        {
            return valueA;
        }
        else
        {
            return valueB;
        }
    }
}
