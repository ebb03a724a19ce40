/*
 * Holds a rectangle's centre offsets as 4-byte ints in a memory block, at offsets 0 and 4.
 * initRect writes them only when the rectangle's rows y to y + height meet the window's clip.
 */
package com.fenreren.engine.draw;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.MemoryBlock;

import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.Window;

public class RectBuffer extends MemoryBlock {

  public static final int X_OFFSET = 0;
  public static final int Y_OFFSET = 4;
  public static final int EXTRA = 8;

  public RectBuffer(char pB) {
    super(pB);
  }

  public RectBuffer(int pB) {
    super(pB);
  }

  public RectBuffer(ImageHandle pB, char opB) {
    super(pB, opB);
  }

  public RectBuffer(ImageHandle pB, int opB) {
    super(pB, opB);
  }

  /**
   * Returns false and leaves rect unchanged when nothing would be drawn. Otherwise it stores half
   * the width and half the height, rounded down by the shift: width 7 gives 3, and width -7 gives
   * -4.
   */
  public static boolean initRect(
      GraphicsEngine dstGraphics, Window dstWindow, RectBuffer rect, int x, int y, int width, int height) {
    final int yMax = y + height;
    final boolean somethingIsDrawn = dstGraphics.checkClipAndSetFlushLimits(dstWindow, y, yMax);
    if (!somethingIsDrawn) {
      return false;
    }
    // Init offsets
    rect.setInt(X_OFFSET, width >> 1);
    rect.setInt(Y_OFFSET, height >> 1);
    return true;
  }
}
