/*
 * Scales a rectangular bitmap region onto destination pixels xMin..xMax by yMin..yMax. It walks
 * the source with float coordinates that advance by xStep and yStep for each destination pixel.
 * drawImage picks the method: filter true gives nearest-pixel copying in copyImage, and filter
 * false gives bilinear blending through PixelBlender in drawImageBilinear. Both methods get a
 * shared ImageUtilsStruct from the graphics engine and prepare it before any pixel read, draw or
 * copy call.
 */
package com.fenreren.engine.draw;

import com.fenreren.engine.memory.ImageUtilsStruct;

import com.fenreren.engine.Bitmap;
import com.fenreren.engine.FloatMath;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.Window;

public class ImageScaler {

  /**
   * Draws a scaled region of a bitmap.
   *
   * @param filter if set to true copy the nearest source pixel, else interpolate between source
   *     pixels.
   */
  public static void drawImage(
      GraphicsEngine dstGraphics,
      Bitmap srcBitmap,
      float regionOriX,
      float regionOriY,
      float regionMaxX,
      float regionMaxY,
      Window dstWindow,
      int xMin,
      int yMin,
      int xMax,
      int yMax,
      float xStep,
      float yStep,
      int colorMode,
      boolean filter,
      boolean horizontalMirror) {
    // A true filter means no smoothing: each destination pixel takes the nearest source pixel.
    if (filter) {
      ImageScaler.copyImage(
          dstGraphics,
          srcBitmap,
          regionOriX,
          regionOriY,
          regionMaxX,
          regionMaxY,
          dstWindow,
          xMin,
          yMin,
          xMax,
          yMax,
          xStep,
          yStep,
          colorMode,
          horizontalMirror);
    } else {
      ImageScaler.drawImageBilinear(
          dstGraphics,
          srcBitmap,
          regionOriX,
          regionOriY,
          regionMaxX,
          regionMaxY,
          dstWindow,
          xMin,
          yMin,
          xMax,
          yMax,
          xStep,
          yStep,
          colorMode,
          horizontalMirror);
    }
  }

  /** Draws a scaled region, interpolating between the four nearest source pixels. */
  public static void drawImageBilinear(
      GraphicsEngine dstGraphics,
      Bitmap srcBitmap,
      float regionOriX,
      float regionOriY,
      float regionMaxX,
      float regionMaxY,
      Window dstWindow,
      int xMin,
      int yMin,
      int xMax,
      int yMax,
      float xStep,
      float yStep,
      int colorMode,
      boolean horizontalMirror) {
    // preprocessing
    final ImageUtilsStruct info = dstGraphics.platformImageUtilsGetStruct();
    // Read must be prepared before draw on the same struct, because every pixel below both reads
    // from the source and draws through it.
    dstGraphics.platformImageUtilsPrepareRead(info, srcBitmap, Window.getIndex(dstWindow));
    dstGraphics.platformImageUtilsPrepareDraw(info, dstWindow, colorMode);
    float tempX;
    // Mirroring walks the source columns from regionMaxX down to regionOriX, using a negated step;
    // rows are never mirrored.
    if (horizontalMirror) {
      // mirror: start from the right edge and walk backwards
      tempX = regionMaxX;
      xStep = -xStep;
    } else {
      tempX = regionOriX;
    }
    // The columns form the outer loop so that srcX0 and srcX1 stay fixed for a whole column, and
    // the row cache below can rely on that.
    for (int x = xMin; x <= xMax; x++) {
      int srcX0 = FloatMath.floor(tempX);
      int srcX1 = srcX0 + 1;
      // Clamps the right neighbour at the region edge: with regionMaxX 9.0 and tempX 9.0, srcX1
      // becomes ceil(9.0) = 9, so both samples come from column 9.
      if (srcX1 > regionMaxX) {
        srcX1 = (int) FloatMath.ceil(regionMaxX);
      } else if (srcX0 < regionOriX) {
        srcX0 = FloatMath.floor(regionOriX);
      }
      // cache of the two source rows read for the previous pixel
      int cachedY0 = -1;
      int cachedY1 = -1;
      int cachedTopLeft = 0;
      int cachedTopRight = 0;
      int cachedBottomLeft = 0;
      int cachedBottomRight = 0;
      // tempY restarts at the region top for every column, so each column rescans the same source
      // rows.
      float tempY = regionOriY;
      for (int y = yMin; y <= yMax; y++) {
        int srcY0 = FloatMath.floor(tempY);
        int srcY1 = srcY0 + 1;
        if (srcY1 > regionMaxY) {
          srcY1 = (int) FloatMath.ceil(regionMaxY);
        } else if (srcY0 < regionOriY) {
          srcY0 = FloatMath.floor(regionOriY);
        }
        int topLeft;
        int topRight;
        // Because of the small step, the next pixel often lands between the same two rows, or one
        // row lower, where the old bottom row becomes the new top row; both cases reuse cached
        // values instead of reading again.
        if (srcY0 == cachedY0) {
          topLeft = cachedTopLeft;
          topRight = cachedTopRight;
        } else if (srcY0 == cachedY1) {
          topLeft = cachedBottomLeft;
          topRight = cachedBottomRight;
        } else {
          topLeft = dstGraphics.platformImageUtilsRead(info, srcX0, srcY0);
          topRight = dstGraphics.platformImageUtilsRead(info, srcX1, srcY0);
        }
        int bottomLeft;
        int bottomRight;
        if (srcY1 == cachedY1) {
          bottomLeft = cachedBottomLeft;
          bottomRight = cachedBottomRight;
        } else if (srcY1 == cachedY0) {
          bottomLeft = cachedTopLeft;
          bottomRight = cachedTopRight;
        } else {
          bottomLeft = dstGraphics.platformImageUtilsRead(info, srcX0, srcY1);
          bottomRight = dstGraphics.platformImageUtilsRead(info, srcX1, srcY1);
        }

        // The blend weights come from the fractional part of tempX and tempY, measured from srcX0
        // and srcY0.
        final int blended =
            PixelBlender.blendPixels(topLeft, topRight, bottomLeft, bottomRight, tempX, tempY, srcX0, srcY0);
        dstGraphics.platformImageUtilsDraw(info, blended, x, y);
        cachedY0 = srcY0;
        cachedY1 = srcY1;
        cachedTopLeft = topLeft;
        cachedTopRight = topRight;
        cachedBottomLeft = bottomLeft;
        cachedBottomRight = bottomRight;
        tempY += (yStep);
      }
      // The position is accumulated rather than computed as origin plus index times step, so float
      // rounding error builds up across many columns.
      tempX += (xStep);
    }
  }

  /** Draws a scaled region, copying the nearest source pixel. */
  public static void copyImage(
      GraphicsEngine dstGraphics,
      Bitmap srcBitmap,
      float regionOriX,
      float regionOriY,
      float regionMaxX,
      float regionMaxY,
      Window dstWindow,
      int xMin,
      int yMin,
      int xMax,
      int yMax,
      float xStep,
      float yStep,
      int colorMode,
      boolean horizontalMirror) {
    // The copy variant rounds each accumulated coordinate to the nearest source pixel and hands
    // the bounds to the platform copy call.
    int newX;
    int newY;
    final int windowIndex = Window.getIndex(dstWindow);
    // preprocessing
    final ImageUtilsStruct info = dstGraphics.platformImageUtilsGetStruct();
    dstGraphics.platformImageUtilsPrepareCopy(info, srcBitmap, dstWindow, Window.getIndex(dstWindow), colorMode);
    float tempY;

    float tempX;
    if (horizontalMirror) {
      // mirror: start from the right edge and walk backwards
      tempX = regionMaxX;
      xStep = -xStep;
    } else {
      tempX = regionOriX;
    }

    for (int x = xMin; x <= xMax; x++) {
      newX = FloatMath.round(tempX);
      tempY = regionOriY;
      for (int y = yMin; y <= yMax; y++) {
        newY = FloatMath.round(tempY);

        dstGraphics.platformImageUtilsCopy(info, newX, newY, x, y);

        tempY += (yStep);
      }

      tempX += (xStep);
    }
    // Runs after all pixels have been copied, with the window index captured before the loops.
    dstGraphics.setAvailableColorAlgorithm(dstWindow, windowIndex);
  }
}
