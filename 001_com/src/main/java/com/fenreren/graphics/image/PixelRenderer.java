package com.fenreren.graphics.image;

import java.util.concurrent.atomic.AtomicInteger;

public interface PixelRenderer extends Surface
{
    int getRowStart(int y);

    int getRowEnd(int y);

    default boolean clips(AtomicInteger left, AtomicInteger right)
    {
        return false;
    }

    void drawPixel(int x, int y, int color);
}
