package com.fenreren.engine.draw;

import com.fenreren.engine.memory.ImageUtilsStruct;

import com.fenreren.engine.Bitmap;
import com.fenreren.engine.FloatMath;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.Window;

/** Draws a region of a bitmap rotated around a reference point. */
public class ImageRotator {

  /**
   * Draws the whole source bitmap rotated around a reference point.
   *
   * @param dstGraphics graphics engine that performs the drawing.
   * @param srcBitmap Bitmap to operate on.
   * @param dstWindow The window is the clipping region of the destination bitmap.
   * @param regionOriX X coordinate of the upperleft region.
   * @param regionOriY Y coordinate of the upperleft region.
   * @param xRef X coordinate of the reference pixel.
   * @param yRef Y coordinate of the reference pixel.
   * @param angle Rotation angle in degrees.
   * @param filter if set to true copy the nearest source pixel, else apply a linear interpolation
   *     filter (to get a smoother image).
   * @param colorMode color mode used to prepare the drawing.
   * @param horizontalMirror if set to true, the bitmap is mirrored.
   * @param isBorder not used.
   */
  public static void drawRotatedImage(
      GraphicsEngine dstGraphics,
      Bitmap srcBitmap,
      Window dstWindow,
      int regionOriX,
      int regionOriY,
      int xRef,
      int yRef,
      float angle,
      boolean filter,
      int colorMode,
      boolean horizontalMirror,
      boolean isBorder) {
    // The region size comes from the same header fields that drawRotatedImageClipped reads as the
    // bitmap width and height, with zero offsets, so the whole bitmap is rotated.
    drawRotatedImageClipped(
        dstGraphics,
        srcBitmap,
        dstWindow,
        regionOriX,
        regionOriY,
        xRef,
        yRef,
        angle,
        filter,
        colorMode,
        horizontalMirror,
        isBorder,
        srcBitmap.readChar(4),
        srcBitmap.readChar(6),
        0,
        0);
  }

  /**
   * This function implements rotation.
   *
   * @param dstGraphics graphics engine that performs the drawing.
   * @param srcBitmap Bitmap to operate on.
   * @param dstWindow The window is the clipping window of the destination bitmap.
   * @param regionOriX X coordinate of the upperleft region.
   * @param regionOriY Y coordinate of the upperleft region.
   * @param xRef X coordinate of the reference pixel (rotation point).
   * @param yRef Y coordinate of the reference pixel (rotation point).
   * @param angle Rotation angle in degrees.
   * @param filter if set to true copy the nearest source pixel, else interpolate.
   * @param colorMode color mode used to prepare the drawing.
   * @param horizontalMirror if set to true, the bitmap is mirrored.
   * @param isBorder not used.
   * @param regionWidth width of the rotated region.
   * @param regionHeight height of the rotated region.
   * @param regionOffsetX x offset subtracted from the computed source coordinates.
   * @param regionOffsetY y offset subtracted from the computed source coordinates.
   */
  @SuppressWarnings("checkstyle:MagicNumber")
  public static void drawRotatedImageClipped(
      GraphicsEngine dstGraphics,
      Bitmap srcBitmap,
      Window dstWindow,
      int regionOriX,
      int regionOriY,
      int xRef,
      int yRef,
      float angle,
      boolean filter,
      int colorMode,
      boolean horizontalMirror,
      boolean isBorder,
      int regionWidth,
      int regionHeight,
      int regionOffsetX,
      int regionOffsetY) {
    final int widthb = srcBitmap.readChar(4);
    final int heightb = srcBitmap.readChar(6);

    // Degrees to radians: 90 becomes about 1.5708.
    angle *= 3.1415927F;
    angle /= 180.0f;
    final float cosAngle = FloatMath.cos(angle);
    // The sine is negated, so the corner mapping below rotates by -angle. On a y-down screen a
    // positive angle turns counterclockwise: at 90, the point (1, 0) goes to (0, -1).
    final float sinAngle = -FloatMath.sin(angle);
    // Corners are taken relative to the reference point, so the rotation turns around (xRef,
    // yRef).
    final int deltaX = regionOriX - xRef;
    final int deltaY = regionOriY - yRef;
    // In the current rotated image region 4 points :
    // that are corners and leftmost, rightmost, topmost and bottommost corners
    final int topLeftX = deltaX;
    final int topLeftY = deltaY;
    final int tRightX = deltaX + regionWidth - 1;
    final int tRightY = deltaY;
    final int botRightX = tRightX;
    final int botRightY = deltaY + regionHeight - 1;
    final int botLeftX = deltaX;
    final int botLeftY = botRightY;

    // The forward-rotated corners give the destination bounding box, still relative to the
    // reference point.
    final int r1x = FloatMath.round(cosAngle * topLeftX - sinAngle * topLeftY);
    final int r1y = FloatMath.round(sinAngle * topLeftX + cosAngle * topLeftY);
    final int r2x = FloatMath.round(cosAngle * tRightX - sinAngle * tRightY);
    final int r2y = FloatMath.round(sinAngle * tRightX + cosAngle * tRightY);
    final int r3x = FloatMath.round(cosAngle * botRightX - sinAngle * botRightY);
    final int r3y = FloatMath.round(sinAngle * botRightX + cosAngle * botRightY);
    final int r4x = FloatMath.round(cosAngle * botLeftX - sinAngle * botLeftY);
    final int r4y = FloatMath.round(sinAngle * botLeftX + cosAngle * botLeftY);
    final int minXdest = minCorner(r1x, r2x, r3x, r4x);
    final int maxXdest = maxCorner(r1x, r2x, r3x, r4x);
    final int minYdest = minCorner(r1y, r2y, r3y, r4y);
    final int maxYdest = maxCorner(r1y, r2y, r3y, r4y);
    // The new x coordinates of the minimum x and maximum x above
    final int xminR = minXdest + xRef;
    final int xmaxR = maxXdest + xRef;
    // The new y coordinates of the minimum y and maximum y above
    final int yminR = minYdest + yRef;
    final int ymaxR = maxYdest + yRef;
    // Set the clip to see if something is to be drawn in the current window
    final boolean somethingIsDrawn = dstGraphics.checkClipAndSetFlushLimits(dstWindow, yminR, ymaxR);
    if (!somethingIsDrawn) {
      return;
    }
    final int vccleft = Window.getLeftEdge(dstWindow);
    final int vccright = Window.getRightEdge(dstWindow);
    final int vccupper = Window.getTopEdge(dstWindow);
    final int vcclower = Window.getBottomEdge(dstWindow);

    if (filter) {
      // loop on the destination pixels
      final ImageUtilsStruct copyContext =
          dstGraphics.platformImageUtilsGetStruct();

      // use this algorithm if filtering is not necessary
      dstGraphics.platformImageUtilsPrepareCopy(
          copyContext, srcBitmap, dstWindow, Window.getIndex(dstWindow), colorMode);
      // Each pixel of the bounding box is mapped back through the inverse (transposed) rotation.
      // Box corners often land outside the region and are skipped below.
      for (int j = minXdest; j <= maxXdest; j++) {
        for (int k = minYdest; k <= maxYdest; k++) {
          final int xdest = j + xRef;
          final int ydest = k + yRef;
          // clipping of pixels that we wanted to make outside of the "view"
          if ((xdest >= vccleft)
              && (xdest <= vccright)
              && (ydest >= vccupper)
              && (ydest <= vcclower)) {

            final float y = -j * sinAngle + k * cosAngle; // new y
            // Subtracting deltaX turns the position relative to the reference point into a region
            // column, which is 0 at regionOriX.
            int xNew = FloatMath.round(j * cosAngle + k * sinAngle) - deltaX; // new x corrected
            final int yNew = FloatMath.round(y) - deltaY; // new y corrected

            if (horizontalMirror) {
              // Mirrors within the region: with regionWidth 10, column 2 reads column 7.
              xNew = regionWidth - xNew - 1;
            }
            final int srcX = xNew - regionOffsetX;
            final int srcY = yNew - regionOffsetY;

            // only copy pixels inside the source bitmap
            if ((srcX >= 0) && (srcY >= 0) && (srcX < widthb) && (srcY < heightb)) {
              dstGraphics.platformImageUtilsCopy(copyContext, srcX, srcY, xdest, ydest);
            }
          }
        }
      }
    } else {
      // Interpolate between the four source pixels around each destination pixel
      final ImageUtilsStruct srcGraphicsInfo =
          dstGraphics.platformImageUtilsGetStruct();
      dstGraphics.platformImageUtilsPrepareRead(
          srcGraphicsInfo, srcBitmap, Window.getIndex(dstWindow));
      dstGraphics.platformImageUtilsPrepareDraw(srcGraphicsInfo, dstWindow, colorMode);
      // decides whether the source coordinates are limited to the source area (plus one pixel)
      final int mustOverflow =
          (xmaxR - xminR) * (ymaxR - yminR)
                  <= FloatMath.abs((r1x - r2x) * (r1y - r2y)) * 2
                      + FloatMath.abs((r2x - r3x) * (r2y - r3y)) * 2
              ? 1
              : 0;
      // x1 may reach widthb + 1, so a neighbourhood may straddle each edge by one pixel.
      // Neighbours outside the bitmap read as 0 below.
      final int xminima = -1;
      final int xmaxima = widthb + 1;
      final int yminima = -1;
      final int ymaxima = heightb + 1;

      for (int j = minXdest; j <= maxXdest; j++) {
        for (int k = minYdest; k <= maxYdest; k++) {
          final int xdest = j + xRef;
          final int ydest = k + yRef;
          // clipping of pixels that we wanted to make outside of the "view"
          if ((xdest >= vccleft)
              && (xdest <= vccright)
              && (ydest >= vccupper)
              && (ydest <= vcclower)) {
            // Kept as a float so the fractional position can weight the four neighbours.
            float xNew =
                j * cosAngle + k * sinAngle - deltaX; // new x coordinate of the vector
            final float y = -j * sinAngle + k * cosAngle - deltaY; // new y
            if (horizontalMirror) {
              xNew = regionWidth - xNew - 1.0F;
            }
            final float srcX = xNew - regionOffsetX;
            final float srcY = y - regionOffsetY;
            // floor rather than a cast, so -0.5 gives -1 and the pair (-1, 0) straddles the left
            // edge.
            final int x0 = FloatMath.floor(srcX);
            final int y0 = FloatMath.floor(srcY);
            final int x1 = x0 + 1;
            final int y1 = y0 + 1;
            // when limited, the four source pixels must lie around the source area
            if ((mustOverflow == 0)
                || ((x0 >= xminima)
                    && (x0 <= xmaxima)
                    && (y0 >= yminima)
                    && (y0 <= ymaxima)
                    && (x1 >= xminima)
                    && (x1 <= xmaxima)
                    && (y1 >= yminima)
                    && (y1 <= ymaxima))) {

              final int val1 =
                  (x0 >= 0) && (y0 >= 0) && (x0 < widthb) && (y0 < heightb)
                      ? dstGraphics.platformImageUtilsRead(srcGraphicsInfo, x0, y0)
                      : 0;
              final int val2 =
                  (x1 >= 0) && (y0 >= 0) && (x1 < widthb) && (y0 < heightb)
                      ? dstGraphics.platformImageUtilsRead(srcGraphicsInfo, x1, y0)
                      : 0;
              final int val3 =
                  (x0 >= 0) && (y1 >= 0) && (x0 < widthb) && (y1 < heightb)
                      ? dstGraphics.platformImageUtilsRead(srcGraphicsInfo, x0, y1)
                      : 0;
              final int val4 =
                  (x1 >= 0) && (y1 >= 0) && (x1 < widthb) && (y1 < heightb)
                      ? dstGraphics.platformImageUtilsRead(srcGraphicsInfo, x1, y1)
                      : 0;

              // Nothing is drawn when all four neighbours are 0, whether they lie outside the
              // bitmap or read 0 inside it.
              if ((val1 != 0) || (val2 != 0) || (val3 != 0) || (val4 != 0)) {
                final int blended = PixelBlender.blendPixels(val1, val2, val3, val4, srcX, srcY, x0, y0);
                dstGraphics.platformImageUtilsDraw(srcGraphicsInfo, blended, xdest, ydest);
              }
            }
          }
        }
      }
    }
  }

  private static final int minCorner(int a, int b, int c, int d) {
    return FloatMath.min(FloatMath.min(FloatMath.min(a, b), c), d);
  }

  private static final int maxCorner(int a, int b, int c, int d) {
    return FloatMath.max(FloatMath.max(FloatMath.max(a, b), c), d);
  }
}
