package com.fenreren.engine.draw;

import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.Window;

/**
 * Draws one-pixel lines, circles, ellipses and elliptic arcs in the colour of a graphics context, inside its clip.
 */
public class LineRenderer {

    /** Bresenham line from (x1, y1) to (x2, y2), both ends included. */
    public static void drawLine(GraphicsEngine engine, Window gc, int x1, int y1, int x2, int y2) {
        int dx = Math.abs(x2 - x1);
        // dy is kept negative so that err = dx + dy. From (0,0) to (3,1): dx 3, dy -1, err 2.
        int dy = -Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            engine.drawPixel(gc, x1, y1);
            // The end pixel is drawn before this test, so both ends are drawn and equal ends give
            // one pixel.
            if (x1 == x2 && y1 == y2) {
                return;
            }
            // Both tests can pass, which gives a diagonal step.
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x1 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y1 += sy;
            }
        }
    }

    public static void drawCircle(GraphicsEngine engine, Window gc, int cx, int cy, int r) {
        drawEllipse(engine, gc, cx, cy, r, r);
    }

    public static void drawEllipse(GraphicsEngine engine, Window gc, int cx, int cy, int rx, int ry) {
        drawArc(engine, gc, cx, cy, rx, ry, 0, 0);
    }

    /**
     * Draws the points of the ellipse of centre (cx, cy) and radii (rx, ry) whose angle (degrees, counterclockwise
     * from the x axis) lies from endAngle to startAngle; equal angles draw the whole ellipse.
     */
    public static void drawArc(GraphicsEngine engine, Window gc, int cx, int cy, int rx, int ry, float startAngle, float endAngle) {
        // Counterclockwise span from endAngle to startAngle. Start 90, end 0 gives 90; start 0,
        // end 90 gives 270; equal angles give 0, meaning the whole ellipse.
        float span = ((startAngle - endAngle) % 360 + 360) % 360;
        // long keeps the squared radii and their products from overflowing int.
        long rx2 = (long) rx * rx;
        long ry2 = (long) ry * ry;
        int x = 0;
        int y = ry;
        long d = ry2 - rx2 * ry + rx2 / 4;
        // The first region steps x while the slope is shallower than 1; the second steps y.
        while (ry2 * x <= rx2 * y && y >= 0) {
            plot4(engine, gc, cx, cy, x, y, endAngle, span);
            if (d < 0) {
                d += ry2 * (2 * x + 3);
            } else {
                d += ry2 * (2 * x + 3) + rx2 * (2 - 2 * y);
                y--;
            }
            x++;
        }
        d = ry2 * (x * 2 + 1) * (x * 2 + 1) / 4 + rx2 * (long) (y - 1) * (y - 1) - rx2 * ry2;
        while (y >= 0) {
            plot4(engine, gc, cx, cy, x, y, endAngle, span);
            if (d > 0) {
                d += rx2 * (3 - 2 * y);
            } else {
                d += ry2 * (2 * x + 2) + rx2 * (3 - 2 * y);
                x++;
            }
            y--;
        }
    }

    /**
     * Points on an axis are plotted twice, since -0 is 0.
     */
    private static void plot4(GraphicsEngine engine, Window gc, int cx, int cy, int x, int y, float from, float span) {
        plot(engine, gc, cx, cy, x, y, from, span);
        plot(engine, gc, cx, cy, -x, y, from, span);
        plot(engine, gc, cx, cy, x, -y, from, span);
        plot(engine, gc, cx, cy, -x, -y, from, span);
    }

    private static void plot(GraphicsEngine engine, Window gc, int cx, int cy, int dx, int dy, float from, float span) {
        // The centre point (radius 0) is always drawn.
        if (span != 0 && (dx != 0 || dy != 0)) {
            // -dy because screen y grows downward, so angles run counterclockwise on screen.
            double angle = Math.toDegrees(Math.atan2(-dy, dx));
            if (((angle - from) % 360 + 360) % 360 > span) {
                return;
            }
        }
        engine.drawPixel(gc, cx + dx, cy + dy);
    }
}
