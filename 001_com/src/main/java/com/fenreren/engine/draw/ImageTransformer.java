/*
 * Copies a bitmap into a window so that it fills a four-corner shape whose two opposite edges run
 * along one screen axis. copyTransformedImage reads the eight corner coordinates, picks one of
 * four orientations and hands off to copyShearedImage. That method walks the shape one destination
 * line at a time in 20-bit fixed point. It maps each destination pixel back to a source coordinate
 * and copies it through the engine's copy context, skipping pixels outside the window.
 */
package com.fenreren.engine.draw;

import com.fenreren.engine.memory.ImageUtilsStruct;
import com.fenreren.engine.memory.ImageHandle;

import com.fenreren.engine.Bitmap;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.PixelUtil;
import com.fenreren.engine.Window;

public class ImageTransformer {
    /**
     * points holds the corners as eight words, x0,y0 through x3,y3. Nothing is copied and false is
     * returned unless corners 0–3 and 1–2, or 0–1 and 2–3, share an x or a y. The checks run in
     * this order and the first match wins, so a plain axis-aligned rectangle whose corners 0 and 3
     * share x takes the transposed case.
     */
    public static boolean copyTransformedImage(GraphicsEngine engine, Bitmap bitmap, Window dst, ImageHandle points, int mode)
    {
        boolean transposed;
        boolean flipped;

        int zeroX = PixelUtil.readWord(points, 0);
        int zeroY = PixelUtil.readWord(points, 1);
        int firstX = PixelUtil.readWord(points, 2);
        int firstY = PixelUtil.readWord(points, 3);
        int secondX = PixelUtil.readWord(points, 4);
        int secondY = PixelUtil.readWord(points, 5);
        int thirdX = PixelUtil.readWord(points, 6);
        int thirdY = PixelUtil.readWord(points, 7);

        boolean columnBoundsEqual = zeroX == thirdX;
        boolean firstAndSecond = firstX == secondX;
        boolean rowBoundsEqual = zeroY == firstY;
        boolean secondAndThird = secondY == thirdY;

        // Two opposite edges must be aligned with an axis
        if (columnBoundsEqual && firstAndSecond) {
            transposed = true;
            flipped = false;
        } else if (rowBoundsEqual && secondAndThird) {
            transposed = false;
            flipped = false;
        } else if (zeroX == firstX && secondX == thirdX) {
            transposed = true;
            flipped = true;
        } else if (zeroY == thirdY && firstY == secondY) {
            transposed = false;
            flipped = true;
        } else {
            return false;
        }

        copyShearedImage(engine, bitmap, dst, points, transposed, flipped, mode);
        return true;
    }

    /**
     * transposed swaps x and y both when reading corners and when writing pixels, so the loop
     * always steps along one axis; transposed XOR flipped swaps the two source axes.
     */
    private static void copyShearedImage(GraphicsEngine platform, Bitmap bitmap, Window dst, ImageHandle points, boolean transposed, boolean flipped,  int mode) {
        int xOffset, yOffset, xLimit, yLimit;
        int incA, incB, div, iter, errorX, errorY;
        int i, x, y, a, b;
        // Fixed-point shift
        int scaleFactor = 20;
        int w = bitmap.readCharAt(4);
        int h = bitmap.readCharAt(6);

        int fwdXInc = w << scaleFactor;
        int fwdYInc = h << scaleFactor;
        int bwdXInc;
        int bwdYInc;

        int zeroX, zeroY, firstX, firstY, thirdX, thirdY, deltaY;

        // Each case picks the words acting as the start corner (zero), the corner at the far end
        // of the stepping axis (third) and the one bounding each line (first), read in swapped
        // axis order when transposed.
        if (transposed) {
            if (flipped) {
                bwdYInc = fwdXInc;
                bwdXInc = fwdYInc;
                zeroY = PixelUtil.readWord(points, 0);
                zeroX = PixelUtil.readWord(points, 1);
                firstX = PixelUtil.readWord(points, 3);
                firstY = PixelUtil.readWord(points, 5);
                thirdY = PixelUtil.readWord(points, 6);
                thirdX = PixelUtil.readWord(points, 7);
             } else {
                bwdXInc = fwdXInc;
                bwdYInc = fwdYInc;
                zeroY = PixelUtil.readWord(points, 0);
                zeroX = PixelUtil.readWord(points, 1);
                thirdY = PixelUtil.readWord(points, 2);
                thirdX = PixelUtil.readWord(points, 3);
                firstY = PixelUtil.readWord(points, 5);
                firstX = PixelUtil.readWord(points, 7);
            }
        } else {
            if (flipped) {
                bwdXInc = fwdXInc;
                bwdYInc = fwdYInc;
                zeroX = PixelUtil.readWord(points, 0);
                zeroY = PixelUtil.readWord(points, 1);
                thirdX = PixelUtil.readWord(points, 2);
                thirdY = PixelUtil.readWord(points, 3);
                firstY = PixelUtil.readWord(points, 4);
                firstX = PixelUtil.readWord(points, 6);
            } else {
                bwdYInc = fwdXInc;
                bwdXInc = fwdYInc;
                zeroX = PixelUtil.readWord(points, 0);
                zeroY = PixelUtil.readWord(points, 1);
                firstX = PixelUtil.readWord(points, 2);
                firstY = PixelUtil.readWord(points, 4);
                thirdX = PixelUtil.readWord(points, 6);
                thirdY = PixelUtil.readWord(points, 7);
            }
        }

        // iter is the signed line count between corners zero and third; when it is zero the shape
        // has no extent along the stepping axis and nothing is drawn.
        iter = thirdY - zeroY;
        boolean tri = iter > 0;
        xOffset = tri ? zeroX : thirdX;
        yOffset = tri ? firstX : firstY;
        xLimit = tri ? thirdX : zeroX;
        yLimit = tri ? firstY : firstX;

        if (iter == 0) {
            return;
        }

        // div is the inclusive line count, signed like iter: iter 3 gives 4 and iter -3 gives -4.
        // With bwdXInc 4 << 20 and div 4, errorX is 1 << 20, one source pixel per line.
        div = tri ? (iter + 1) : (iter - 1);
        incA = ((xLimit - xOffset) << scaleFactor) / div;
        incB = ((yLimit - yOffset) << scaleFactor) / div;
        errorX = bwdXInc / div;
        x = tri ? (xLimit << scaleFactor) : (xOffset << scaleFactor);
        y = tri ? (yLimit << scaleFactor) : (yOffset << scaleFactor);
        // The context must be obtained and prepared with bitmap, window, window index and mode
        // before any platformImageUtilsCopy call.
        ImageUtilsStruct copyContext =
                platform.platformImageUtilsGetStruct();
        final int dstColor = Window.getIndex(dst);
        platform.platformImageUtilsPrepareCopy(copyContext,
                bitmap, dst, dstColor, mode);

        // i runs from iter to 0 inclusive in either direction, e.g. iter 3 gives 3,2,1,0 and iter
        // -2 gives -2,-1,0.
        for (i = tri ? (iter + 1) : (iter - 1); tri ? (--i >= 0) : (++i <= 0);) {
            a = (x >> scaleFactor);
            // b is the signed width; widening it by one keeps both ends, e.g. a 10 and y at 13
            // give b 4 and columns 13 down to 10.
            b = (y >> scaleFactor) - a;

            if (b != 0) {
                boolean pos = b > 0;
                b = b + (pos ? 1 : -1);

                // errorY, the source coordinate for this line, grows with i, while innerInc
                // spreads the other source axis across the b pixels. For example, bwdYInc 8 << 20
                // with b 4 gives steps of 2, so j 3..0 reads 6,4,2,0.
                errorY = (errorX * i) >> scaleFactor;
                int innerInc = bwdYInc / b;
                deltaY = i + zeroY;
                int j = b;
                while (pos ? (--j >= 0) : (++j <= 0)) {
                    int xt = (innerInc * j) >> scaleFactor;
                    int srcX, srcY, dstX, dstY;

                    if (transposed ^ flipped) {
                        srcX = errorY;
                        srcY = xt;
                    } else {
                        srcX = xt;
                        srcY = errorY;
                    }

                    if (transposed) {
                        dstX = deltaY;
                        dstY = a + j;
                    } else {
                        dstX = a + j;
                        dstY = deltaY;
                    }

                    // Pixels are clipped one by one, so a line may run partly off the window.
                    if (Window.contains(dst, dstX, dstY)) {
                        platform.platformImageUtilsCopy(copyContext,
                                srcX, srcY, dstX, dstY);
                    }
                }
            }

            x = x - incA;
            y = y - incB;
        }
    }
}
