/*
 * Decodes uncompressed 1-bit BMP data into an off-screen bitmap, drawing set bits as opaque white
 * and clear bits as opaque black. accepts checks the header fields. decode reads the width and
 * height, opens the off-screen target, then walks the pixel rows from bottom to top, reading each
 * row as 32-bit words, and finally marks the bitmap opaque.
 */
package com.fenreren.graphics.image.bmp;

import com.fenreren.engine.memory.ContentDecoder;
import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.ImageUtilsStruct;

import com.fenreren.engine.Bitmap;
import com.fenreren.engine.PixelUtil;
import com.fenreren.graphics.image.OffScreenDecoder;

public class BmpDecoder extends OffScreenDecoder
{
    /**
     * Bytes 28-29 hold the pixel size and bytes 30-33 the compression field; data shorter than 34
     * bytes is refused before any of them is read.
     */
    @Override
    public boolean accepts(ImageHandle contentBlock, int length)
    {
        // 'BM' signature, 1 bit per pixel, no compression
        if (length >= minHeaderLength
            && (ContentDecoder.byteAt(contentBlock, 0) == 'B')
            && (ContentDecoder.byteAt(contentBlock, 1) == 'M')
            && (ContentDecoder.byteAt(contentBlock, 28) == 1)
            && (ContentDecoder.byteAt(contentBlock, 29) == 0)
            && (ContentDecoder.byteAt(contentBlock, 30) == 0)
            && (ContentDecoder.byteAt(contentBlock, 31) == 0)
            && (ContentDecoder.byteAt(contentBlock, 32) == 0)
            && (ContentDecoder.byteAt(contentBlock, 33) == 0))
            return true;
        else
            return false;
    }

    @Override
    public int getFormat() {
        return 15;
    }

    private int readWidth(ImageHandle contentBlock, int length) {
        return PixelUtil.readInt(contentBlock, 18, true);
    }

    private int readHeight(ImageHandle contentBlock, int length) {
        return PixelUtil.readInt(contentBlock, 22, true);
    }

    @Override
    public int decode(ImageHandle contentBlock, int length, int format, Bitmap bitmapData)
    {
        int width = readWidth(contentBlock, length);
        int height = readHeight(contentBlock, length);

        // A negative mode is an error from opening the off-screen bitmap and is returned
        // unchanged, with nothing drawn.
        int mode = openOffScreen(width, height, format, bitmapData);

        if (mode < 0)
            return mode;

        // The word at header byte 10 gives where pixel data starts; current then walks the pixel
        // words from there.
        int current = PixelUtil.readInt(contentBlock, pixelOffset, true);

        // Rows are filled from height-1 down to 0, so the first stored row lands at the bottom.
        int line = height;

        int inc = 1;
        ImageUtilsStruct platformImage = getPlatform().platformImageUtilsGetStruct();
        getPlatform().platformImageUtilsPrepareSet(platformImage, bitmapData);

        // width now holds the last column index; col starts one before column 0, and each drawn
        // pixel advances it first.
        width--;


        while(--line >= 0)
        {
            int col = -inc;
            int remain = inc + width;
            while(col < width)
            {
                int mask = PixelUtil.readInt(contentBlock, current, false);
                current += 4;

                // remain counts the row's pixels still unread, and minimum skips the unused low
                // bits of a row's last word. For width 40 the first word draws columns 0-31; the
                // second leaves remain at -24, so only bits 31 to 24 draw columns 32-39 and the
                // row ends.
                remain -= 32;
                int minimum = remain >= 0 ? 0 : -remain;

                int bit = 32;

                while(--bit >= minimum)
                {
                    // Bits are taken from the top of the word down: 1 draws -1 (0xFFFFFFFF) and 0
                    // draws -16777216 (0xFF000000).
                    if((mask >>> bit & 1) != 0)
                    {
                        col += inc;
                        getPlatform().platformImageUtilsSet(platformImage, -1, col, line);
                    }
                    else
                    {
                        col += inc;
                        getPlatform().platformImageUtilsSet(platformImage, -16777216, col, line);
                    }
                }
            }
        }

        getPlatform().platformSetFullyOpaque(bitmapData);

        return mode;
    }

    private static final int pixelOffset = 0x0A;
    private static final int minHeaderLength = 34;
}
