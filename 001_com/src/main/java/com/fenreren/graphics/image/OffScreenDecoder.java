/*
 * Base for sub-decoders that test whether they accept an image and decode it into a bitmap, with
 * helpers that open and close the bitmap's offscreen through the platform GraphicsEngine.
 */
package com.fenreren.graphics.image;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.GraphicsEngine;

public abstract class OffScreenDecoder
{
    public byte marker;

    protected GraphicsEngine getPlatform()
    {
        return GraphicsEngine.Instance;
    }

    protected int openOffScreen(int width, int height, int requestedFormat, com.fenreren.engine.Bitmap bitmap)
    {
        int  format = requestedFormat ;

        // -1 means: use the decoder's own format
        if (requestedFormat == -1)
        {
            format = this.getFormat();
        }

        // Returns the platform's result for opening the offscreen unchanged.
        return getPlatform().openOffScreenAlgorithm(width, height, 1, format, bitmap, false);
    }

    protected void closeOffScreen(com.fenreren.engine.Bitmap bitmap)
    {
        getPlatform().closeOffScreen(bitmap);
    }

    public abstract int getFormat();

    public abstract boolean accepts(ImageHandle image, int length);

    public abstract int decode(ImageHandle image, int length, int format, com.fenreren.engine.Bitmap bitmap);
}
