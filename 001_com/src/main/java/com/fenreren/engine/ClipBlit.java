/*
 * Clips a blit against a destination window's clip edges and stores the clipped source position,
 * size and destination position as 16-bit fields in a memory-backed record. Transforms 1, 2, 5 and
 * 7 swap width and height on the destination. Each clipped edge moves the source origin only when
 * that edge maps to the source's low end.
 */
package com.fenreren.engine;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.MemoryStruct;

public class ClipBlit extends MemoryStruct {
    public static final int OFFSET_0 = 0;
    public static final int OFFSET_2 = 2;
    public static final int OFFSET_4 = 4;
    public static final int OFFSET_6 = 6;
    public static final int OFFSET_8 = 8;
    public static final int OFFSET_10 = 10;
    public static final int OFFSET_12 = 12;
    public ClipBlit(char value) { super(value); }
    public ClipBlit(int address) { super(address); }
    public ClipBlit(ImageHandle array, char index) { super(array, index); }
    public ClipBlit(ImageHandle array, int index) { super(array, index); }

    public static boolean clipBlit(ClipBlit rec, GraphicsEngine displaySystem, Window dest, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        return clipBlit(rec, displaySystem, dest, srcX, srcY, w, h, dstX, dstY, 0);
    }

    /**
     * Clips a blit of a w x h source region drawn with transform descrip (0 to 7)
     * against the destination's clip, sets the flush limits and stores the
     * clipped source and destination in rec. Returns false if nothing is visible.
     */
    public static boolean clipBlit(ClipBlit rec, GraphicsEngine displaySystem, Window dest, int srcX, int srcY, int w, int h, int dstX, int dstY, int descrip) {
        // Clip bounds are inclusive. The far-edge tests add one to the right and bottom edges.
        int originClipX = Window.getLeftEdge(dest);
        int maxClipX = Window.getRightEdge(dest);
        int originClipY = Window.getTopEdge(dest);
        int maxClipY = Window.getBottomEdge(dest);
        int width = 0;
        int height = 0;
        // Other values of descrip leave width and height at 0, so the method returns false.
        switch(descrip) {
            case 0:
            case 3:
            case 4:
            case 6:
                width = w;
                height = h;
                break;
            case 1:
            case 2:
            case 5:
            case 7:
                width = h;
                height = w;
                break;
        }
        int dxClip, dyClip;
        // A near-edge cut shrinks the destination. Where the left edge maps to the source's low
        // end, the cut also advances the source origin; otherwise the cut part lies at the
        // source's far end and shrinking is enough. Example, transform 0: with dstX = -3, a clip
        // left of 0 and w = 10, width becomes 7, dstX becomes 0 and srcX grows by 3.
        if (dstX < originClipX) {
            dxClip = originClipX - dstX;
            width -= dxClip;
            dstX = originClipX;
            switch(descrip) {
                case 0:
                    srcX += dxClip;
                    break;
                case 1:
                    srcY += dxClip;
                    break;
                case 6:
                    srcX += dxClip;
                    break;
                case 7:
                    srcY += dxClip;
                    break;
            }
        }
        // Same rule for the top edge; transforms 0 to 3 move the source origin.
        if (dstY < originClipY) {
            dyClip = originClipY - dstY;
            height -= dyClip;
            dstY = originClipY;
            switch(descrip) {
                case 0:
                    srcY += dyClip;
                    break;
                case 1:
                    srcX += dyClip;
                    break;
                case 2:
                    srcX += dyClip;
                    break;
                case 3:
                    srcY += dyClip;
                    break;
            }
        }
        // Width becomes maxClipX + 1 - dstX. Example, transform 4: with dstX = 95, width 10 and
        // maxClipX 99, dxClip is 5, srcX grows by 5 and width becomes 5.
        if (dstX + width > maxClipX) {
            dxClip = maxClipX + 1 - dstX;
            switch(descrip) {
                case 2:
                    srcY += width - dxClip;
                    break;
                case 3:
                    srcX += width - dxClip;
                    break;
                case 4:
                    srcX += width - dxClip;
                    break;
                case 5:
                    srcY += width - dxClip;
                    break;
            }
            width = dxClip;
        }
        // Same rule for the bottom edge; transforms 4 to 7 move the source origin.
        if (dstY + height > maxClipY) {
            dyClip = maxClipY + 1 - dstY;
            switch(descrip) {
                case 4:
                    srcY += height - dyClip;
                    break;
                case 5:
                    srcX += height - dyClip;
                    break;
                case 6:
                    srcY += height - dyClip;
                    break;
                case 7:
                    srcX += height - dyClip;
                    break;
            }
            height = dyClip;
        }
        // A non-positive size on either axis means nothing is visible, and rec is left untouched.
        if (width > 0 && height > 0) {
            // Flush limits span only the written rows, from dstY to dstY + height - 1.
            displaySystem.setFlushLimits(dest, dstY, (dstY + height - 1));
            // Sizes are stored in source orientation, which undoes the initial swap.
            switch(descrip) {
                case 0:
                case 3:
                case 4:
                case 6:
                    rec.writeChar(OFFSET_4, (char) (width));
                    rec.writeChar(OFFSET_6, (char) (height));
                    break;
                case 1:
                case 2:
                case 5:
                case 7:
                    rec.writeChar(OFFSET_4, (char) (height));
                    rec.writeChar(OFFSET_6, (char) (width));
                    break;
            }
            rec.writeChar(OFFSET_0, (char) (srcX));
            rec.writeChar(OFFSET_2, (char) (srcY));
            rec.writeChar(OFFSET_8, (char) (dstX));
            rec.writeChar(OFFSET_10, (char) (dstY));
            return true;
        } else {
            return false;
        }
    }
}
