package com.fenreren.engine.draw;

import com.fenreren.engine.memory.ImageHandle;

import com.fenreren.engine.Bitmap;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.Window;
import com.fenreren.graphics.blending.ColorBlender;

/**
 * Draws an image warped on any quadrilateral: each destination pixel inside the quadrilateral is mapped back to the
 * image by inverting the bilinear mapping of the corners (top-left, top-right, bottom-right, bottom-left).
 */
public class ImageWarper {

    /**
     * @param quad the 4 corners, 8 ints (x, y) in memory
     * @param mask the texturing options of the caller; this warper samples the nearest pixel whatever they say
     */
    public static void warpImage(GraphicsEngine engine, Bitmap src, Window dst, ImageHandle quad, ImageHandle mask) {
        float[] c = new float[8];
        for (int i = 0; i < 8; i++) {
            // readInt takes an absolute address, so each corner is read at the handle's address
            // plus 4 bytes per int.
            c[i] = quad.readInt(quad.getAddress() + 4 * i);
        }
        int w = Bitmap.getWidth(src);
        int h = Bitmap.getHeight(src);
        // Only the bounding box of the corners is scanned, clipped to the window edges.
        int left = Math.max((int) Math.floor(Math.min(Math.min(c[0], c[2]), Math.min(c[4], c[6]))), Window.getLeftEdge(dst));
        int right = Math.min((int) Math.ceil(Math.max(Math.max(c[0], c[2]), Math.max(c[4], c[6]))), Window.getRightEdge(dst));
        int top = Math.max((int) Math.floor(Math.min(Math.min(c[1], c[3]), Math.min(c[5], c[7]))), Window.getTopEdge(dst));
        int bottom = Math.min((int) Math.ceil(Math.max(Math.max(c[1], c[3]), Math.max(c[5], c[7]))), Window.getBottomEdge(dst));
        float[] uv = new float[2];
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                if (!invert(c, x, y, uv)) {
                    continue;
                }
                // u of exactly 1 would give column w, so it is clamped to w - 1.
                int sx = Math.min((int) (uv[0] * w), w - 1);
                int sy = Math.min((int) (uv[1] * h), h - 1);
                int color = engine.platformReadARGBPixel(src, sx, sy);
                // Source pixels with alpha 0 are skipped. Flush limits widen one row at a time.
                if ((color >>> 24) != 0) {
                    engine.platformDrawARGBPixel(dst, x, y, ColorBlender.blend(0xFF, color, engine.platformReadARGBPixel(dst, x, y)));
                    engine.setFlushLimits(dst, y, y);
                }
            }
        }
    }

    /** Finds (u, v) in [0, 1] whose bilinear image is (x, y), by Newton steps; false when the point is outside. */
    private static boolean invert(float[] c, float x, float y, float[] uv) {
        // Starts at the centre of the unit square. Corners: c[0..1] at (0,0), c[2..3] at (1,0),
        // c[4..5] at (1,1), c[6..7] at (0,1).
        float u = 0.5f, v = 0.5f;
        for (int i = 0; i < 12; i++) {
            float px = (1 - v) * ((1 - u) * c[0] + u * c[2]) + v * ((1 - u) * c[6] + u * c[4]) - x;
            float py = (1 - v) * ((1 - u) * c[1] + u * c[3]) + v * ((1 - u) * c[7] + u * c[5]) - y;
            float xu = (1 - v) * (c[2] - c[0]) + v * (c[4] - c[6]);
            float yu = (1 - v) * (c[3] - c[1]) + v * (c[5] - c[7]);
            float xv = (1 - u) * (c[6] - c[0]) + u * (c[4] - c[2]);
            float yv = (1 - u) * (c[7] - c[1]) + u * (c[5] - c[3]);
            float det = xu * yv - xv * yu;
            // A singular Jacobian, as for a quadrilateral collapsed to a line, counts as outside.
            if (det == 0) {
                return false;
            }
            // Newton step that solves J·(du, dv) = (px, py) by Cramer's rule.
            u -= (px * yv - py * xv) / det;
            v -= (py * xu - px * yu) / det;
        }
        uv[0] = u;
        uv[1] = v;
        // Always 12 steps with no convergence test. Only the final (u, v) is range-checked.
        return u >= 0 && u <= 1 && v >= 0 && v <= 1;
    }
}
