/*
 * Surface that converts pixels to and from ARGB and draws them. By default it declines to prepare
 * blending of indexed colors, returning false and leaving both arguments unchanged.
 */
package com.fenreren.graphics.image;

import java.util.concurrent.atomic.AtomicInteger;

public interface PixelRenderer extends Surface
{
    int toArgb(int pixel);

    int fromArgb(int argb);

    default boolean prepareBlendingOfIndexedColors(AtomicInteger foreground, AtomicInteger background)
    {
        return false;
    }

    void drawPixel(int x, int y, int color);
}
