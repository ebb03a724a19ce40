/*
 * Rasterizes thick lines, circles and arcs into a window through the engine. Each method first
 * asks checkClipAndSetFlushLimits about the range it may touch and returns without drawing when
 * that fails. Thick lines are built from parallel single-pixel lines drawn by LineRenderer.
 * Circles and arcs draw one ring per unit of thickness, shrinking the radius by one each ring, and
 * plot the eight mirrored points of each step in the window's first color. Arcs add angle tests
 * that decide per octant, and per pixel near the endpoints, whether a point is drawn.
 */
package com.fenreren.engine.draw;

import com.fenreren.engine.FloatMath;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.Window;

public class ShapeDrawer {
    /**
     * Coordinates come in (y, x) order, as LineRenderer.drawLine takes them. The line is first
     * shifted back across its main direction by about half the copies, then stepped forward
     * drawing one copy per position, with an extra copy on each diagonal step.
     */
    public static void drawThickLine(GraphicsEngine engine, Window dst, int thickness, int y0, int x0, int y1, int x1) {
        int halfThickness = (int) FloatMath.ceil(thickness / 2.0F);
        // The range checked is the x0/x1 span widened on both sides by halfThickness, which is
        // thickness / 2 rounded up, plus one at the top.
        if (!engine.checkClipAndSetFlushLimits(dst, FloatMath.min(x0 - halfThickness, x1 - halfThickness), FloatMath.max(x0 + halfThickness, x1 + halfThickness) + 1)) {
            return;
        }

        // dx and dy subtract in opposite orders, and a zero delta gives sign -1; the offset loops
        // move the y coordinates by sx and the x coordinates by sy.
        int dx = x0 - x1;
        int dy = y1 - y0;
        int sx = dx > 0 ? 1 : -1;
        int sy = dy > 0 ? 1 : -1;
        int ax = dx < 0 ? -dx : dx;
        int ay = dy < 0 ? -dy : dy;
        int count = 0;
        int limit;
        int error;

        // The line runs mostly along x, so copies are offset in y. limit counts the copies, e.g.
        // thickness 4, dx 10, dy 5 gives 4*5/10 = 2, 2 >> 1 = 1, limit 5.
        if (ax > ay) {
            limit = Math.abs(thickness * dy / dx >> 1) + thickness;
            error = ax >> 1;
            // Move the line back by half of the lines to draw
            for (int i = 1; i <= ax; i++) {
                y0 -= sx;
                y1 -= sx;
                error += ay;
                if (error >= ax) {
                    error -= ax;
                    count++;
                    // A diagonal step counts twice, once before and once after x moves, so the
                    // backing-off stops after about limit/2 counts or ax steps, whichever comes
                    // first.
                    if (count > limit / 2) {
                        break;
                    }
                    x0 -= sy;
                    x1 -= sy;
                }
                count++;
                if (count > limit / 2) {
                    break;
                }
            }
            error = ax >> 1;
            count = 0;
            // Draw parallel lines forward across the thickness
            for (int i = 1; i <= ax; i++) {
                y0 += sx;
                y1 += sx;
                error += ay;
                if (error >= ax) {
                    error -= ax;
                    // Drawing both before and after x shifts fills the corner between neighbouring
                    // copies; count caps the total at limit and ax caps the steps, so a short line
                    // can get fewer copies.
                    LineRenderer.drawLine(engine, dst, y0, x0, y1, x1);
                    count++;
                    if (count == limit) {
                        break;
                    }
                    x0 += sy;
                    x1 += sy;
                }
                LineRenderer.drawLine(engine, dst, y0, x0, y1, x1);
                count++;
                if (count == limit) {
                    break;
                }
            }
        } else {
            // The line runs mostly along y: the same steps with the axes swapped. Here ax <= ay,
            // so dy == 0 means both deltas are zero; ay is then 0, no loop runs and a single point
            // draws nothing.
            limit = dy == 0 ? thickness : Math.abs(thickness * dx / dy >> 1) + thickness;
            error = ay >> 1;
            // Move the line back by half of the lines to draw
            for (int i = 1; i <= ay; i++) {
                x0 -= sy;
                x1 -= sy;
                error += ax;
                if (error >= ay) {
                    error -= ay;
                    count++;
                    if (count > limit / 2) {
                        break;
                    }
                    y0 -= sx;
                    y1 -= sx;
                }
                count++;
                if (count > limit / 2) {
                    break;
                }
            }
            count = 0;
            error = ay >> 1;
            // Draw parallel lines forward across the thickness
            for (int i = 1; i <= ay; i++) {
                x0 += sy;
                x1 += sy;
                error += ax;
                if (error >= ay) {
                    error -= ay;
                    LineRenderer.drawLine(engine, dst, y0, x0, y1, x1);
                    count++;
                    if (count == limit) {
                        break;
                    }
                    y0 += sx;
                    y1 += sx;
                }
                LineRenderer.drawLine(engine, dst, y0, x0, y1, x1);
                count++;
                if (count == limit) {
                    break;
                }
            }
        }

    }
	
	public static void drawCircle(GraphicsEngine engine, Window dst, int thickness, int x, int y, int diameter)
	{
        int color = dst.getColor(0);
        int index = Window.getIndex(dst);
        // Growing the size and moving the corner by half the thickness centres the band of rings
        // on the requested circle, e.g. thickness 3, diameter 10, x 20 gives diameter 13, x 19,
        // radius 6, centerX 25 and rings of radius 6, 5, 4.
        diameter += thickness;
        x = x - (thickness >> 1);
        y = y - (thickness >> 1);
        int radius = diameter >> 1;
        int centerX = x + radius;
        int centerY = y + radius;
        int xt, yt;

        // Here the range checked is y to y + diameter.
        if (engine.checkClipAndSetFlushLimits(dst, y, y + diameter)) {
            // Midpoint circle, one ring per unit of thickness
            for (int i = 0; i < thickness; i++) {
                xt = 0;
                yt = radius;
                int error = radius - 1;
                // Each step plots one point of the octant and its seven mirrors, ending once yt
                // drops below xt past the 45-degree diagonal.
                while (yt >= xt) {
                    engine.checkAndDrawPixel(dst, color, centerX + xt, centerY + yt, index, true);
                    engine.checkAndDrawPixel(dst, color, centerX + yt, centerY + xt, index, true);
                    engine.checkAndDrawPixel(dst, color, centerX - xt, centerY + yt, index, true);
                    engine.checkAndDrawPixel(dst, color, centerX - yt, centerY + xt, index, true);
                    engine.checkAndDrawPixel(dst, color, centerX + xt, centerY - yt, index, true);
                    engine.checkAndDrawPixel(dst, color, centerX + yt, centerY - xt, index, true);
                    engine.checkAndDrawPixel(dst, color, centerX - xt, centerY - yt, index, true);
                    engine.checkAndDrawPixel(dst, color, centerX - yt, centerY - xt, index, true);

                    // error, starting at radius - 1, chooses the next move: right (xt up), down
                    // (yt down) or diagonal, keeping the point near the radius.
                    if (error >= (xt << 1)) {
                        error -= (xt << 1) + 1;
                        xt++;
                    } else if (error < (radius - yt << 1)) {
                        error += (yt << 1) - 1;
                        yt--;
                    } else {
                        error += ((yt - xt - 1) << 1);
                        yt--;
                        xt++;
                    }
                }
                // Each ring is one pixel smaller, so thickness rings fill the band inward.
                radius--;
            }
        }
	}

    /**
     * Angles are degrees, counterclockwise from the positive x axis with screen y pointing down.
     * The arc becomes a start and end in [0, 360), and each of the eight octants is then drawn
     * whole, limited at an endpoint, or skipped.
     */
    public static void drawArc(GraphicsEngine engine, Window dst, int thickness, int x, int y, int diameter, float startAngle, float sweepAngle)
    {
        if (sweepAngle == 0) {
            return;
        }

        int color = dst.getColor(0);
        int index = Window.getIndex(dst);
        diameter += thickness;
        x = x - (thickness / 2);
        y = y - (thickness / 2);
        int radius = diameter >> 1;
        int centerX = x + radius;
        int centerY = y + radius;

        if (!engine.checkClipAndSetFlushLimits(dst, y, y + diameter)) {
            return;
        }

        float startAngleMod = normalizeAngle(startAngle);
        float sweepAdjusted = reduceAngle(sweepAngle);
        float endAngle;

        // A negative sweep is drawn forward from its other end: start -90, sweep -90 becomes start
        // 180, end 270, covering octants 4 and 5.
        if (sweepAdjusted < 0) {
            endAngle = startAngleMod;
            startAngleMod = normalizeAngle(startAngleMod + sweepAdjusted);
        } else {
            endAngle = normalizeAngle(startAngleMod + sweepAdjusted);
        }

        // Since reduceAngle keeps the sweep in [-360, 360], ±360 here also covers inputs such as
        // 720 or -720.
        boolean isFullCircle = (sweepAdjusted == 360 || sweepAdjusted == -360);
        boolean noSweep = (sweepAdjusted == 0);

        double sinStart = Math.sin(startAngleMod * Math.PI / 180.0);
        double cosStart = Math.cos(startAngleMod * Math.PI / 180.0);
        double sinEnd = Math.sin(endAngle * Math.PI / 180.0);
        double cosEnd = Math.cos(endAngle * Math.PI / 180.0);

        // Octants entirely covered by the arc
        boolean draw0 = isFullCircle || isAngleInSector(startAngleMod, endAngle, 0, 45);
        boolean draw1 = isFullCircle || isAngleInSector(startAngleMod, endAngle, 45, 90);
        boolean draw2 = isFullCircle || isAngleInSector(startAngleMod, endAngle, 90, 135);
        boolean draw3 = isFullCircle || isAngleInSector(startAngleMod, endAngle, 135, 180);
        boolean draw4 = isFullCircle || isAngleInSector(startAngleMod, endAngle, 180, 225);
        boolean draw5 = isFullCircle || isAngleInSector(startAngleMod, endAngle, 225, 270);
        boolean draw6 = isFullCircle || isAngleInSector(startAngleMod, endAngle, 270, 315);
        boolean draw7 = isFullCircle || isAngleInSector(startAngleMod, endAngle, 315, 360);

        // Octants holding the start angle
        boolean startSidePenultimate0 = !noSweep && isBetween(startAngleMod, 0, 45);
        boolean startSidePenultimate1 = !noSweep && isBetween(startAngleMod, 45, 90);
        boolean startSidePenultimate2 = !noSweep && isBetween(startAngleMod, 90, 135);
        boolean startSidePenultimate3 = !noSweep && isBetween(startAngleMod, 135, 180);
        boolean startSidePenultimate4 = !noSweep && isBetween(startAngleMod, 180, 225);
        boolean startSidePenultimate5 = !noSweep && isBetween(startAngleMod, 225, 270);
        boolean startSidePenultimate6 = !noSweep && isBetween(startAngleMod, 270, 315);
        boolean startSidePenultimate7 = !noSweep && isBetween(startAngleMod, 315, 360);

        // Octants holding the end angle
        boolean endSidePenultimate0 = !noSweep && isBetweenExclusive(endAngle, 0, 45);
        boolean endSidePenultimate1 = !noSweep && isBetweenExclusive(endAngle, 45, 90);
        boolean endSidePenultimate2 = !noSweep && isBetweenExclusive(endAngle, 90, 135);
        boolean endSidePenultimate3 = !noSweep && isBetweenExclusive(endAngle, 135, 180);
        boolean endSidePenultimate4 = !noSweep && isBetweenExclusive(endAngle, 180, 225);
        boolean endSidePenultimate5 = !noSweep && isBetweenExclusive(endAngle, 225, 270);
        boolean endSidePenultimate6 = !noSweep && isBetweenExclusive(endAngle, 270, 315);
        boolean endSidePenultimate7 = !noSweep && isBetweenExclusive(endAngle, 315, 360);

        for (int i = 0; i < thickness; i++) {
            // Endpoints are recomputed each ring because radius shrinks; y is negated for screen
            // coordinates and the cast truncates toward zero.
            int x0 = (int) (cosStart * radius);
            int y0 = (int) (-sinStart * radius);
            int x1 = (int) (cosEnd * radius);
            int y1 = (int) (-sinEnd * radius);

            int xt = 0;
            int yt = radius;
            int error = radius - 1;

            while (yt >= xt) {

                // Each octant compares the coordinate that changes steadily along it with the
                // endpoint's: in octant 0 the pixel is at or past the start when -xt <= y0 and not
                // past the end when -xt >= y1.
                if (draw0 || isOctantVisible(startSidePenultimate0, endSidePenultimate0, -xt <= y0, -xt >= y1)) {
                    engine.checkAndDrawPixel(dst, color, centerX + yt, centerY - xt, index, true);
                }
                if (draw1 || isOctantVisible(startSidePenultimate1, endSidePenultimate1, xt <= x0, xt >= x1)) {
                    engine.checkAndDrawPixel(dst, color, centerX + xt, centerY - yt, index, true);
                }
                if (draw2 || isOctantVisible(startSidePenultimate2, endSidePenultimate2, -xt <= x0, -xt >= x1)) {
                    engine.checkAndDrawPixel(dst, color, centerX - xt, centerY - yt, index, true);
                }
                if (draw3 || isOctantVisible(startSidePenultimate3, endSidePenultimate3, -xt >= y0, -xt <= y1)) {
                    engine.checkAndDrawPixel(dst, color, centerX - yt, centerY - xt, index, true);
                }
                if (draw4 || isOctantVisible(startSidePenultimate4, endSidePenultimate4, xt >= y0, xt <= y1)) {
                    engine.checkAndDrawPixel(dst, color, centerX - yt, centerY + xt, index, true);
                }
                if (draw5 || isOctantVisible(startSidePenultimate5, endSidePenultimate5, -xt >= x0, -xt <= x1)) {
                    engine.checkAndDrawPixel(dst, color, centerX - xt, centerY + yt, index, true);
                }
                if (draw6 || isOctantVisible(startSidePenultimate6, endSidePenultimate6, xt >= x0, xt <= x1)) {
                    engine.checkAndDrawPixel(dst, color, centerX + xt, centerY + yt, index, true);
                }
                if (draw7 || isOctantVisible(startSidePenultimate7, endSidePenultimate7, xt <= y0, xt >= y1)) {
                    engine.checkAndDrawPixel(dst, color, centerX + yt, centerY + xt, index, true);
                }

                if (error >= (xt << 1)) {
                    error -= (xt << 1) + 1;
                    xt++;
                } else if (error < (radius - yt << 1)) {
                    error += (yt << 1) - 1;
                    yt--;
                } else {
                    error += ((yt - xt - 1) << 1);
                    yt--;
                    xt++;
                }
            }
            radius--;
        }
    }

    /**
     * Strict on both ends, exactly like isBetweenExclusive.
     */
    private static boolean isBetween(float value, float min, float max) {
        return value > min && value < max;
    }

    private static boolean isBetweenExclusive(float value, float min, float max) {
        return value > min && value < max;
    }

    /**
     * A pixel shows when it meets the condition of each endpoint lying in this octant: both when
     * start and end share it, one when only one does, never when neither does.
     */
    private static boolean isOctantVisible(boolean startSidePenultimate, boolean endSidePenultimate, boolean startSideCondition, boolean endSideCondition) {
        boolean startCheck = startSidePenultimate && startSideCondition;
        boolean endCheck = endSidePenultimate && endSideCondition;
        return (startCheck && endCheck) || (startCheck && !endSidePenultimate) || (endCheck && !startSidePenultimate);
    }

    /**
     * When end >= start the octant must lie inside [start, end]. Otherwise the arc wraps through
     * 0, and the octant counts if it ends by end or starts at or after start; e.g. start 350, end
     * 20 covers neither octant 7 nor octant 0 whole.
     */
    private static boolean isAngleInSector(float startAngleMod, float endAngle, float sectionStart, float sectionEnd)
    {
        if (endAngle >= startAngleMod) {
            return (startAngleMod <= sectionStart && endAngle >= sectionEnd);
        }
        return (endAngle >= sectionEnd || startAngleMod <= sectionStart);
    }

    /**
     * Shifts by whole turns into [0, 360), e.g. -90 becomes 270 and 380 becomes 20.
     */
    private static float normalizeAngle(float angle) {
        while (angle >= 360f) {
            angle -= 360f;
        }
        while (angle < 0) {
            angle += 360f;
        }
        return angle;
    }

    /**
     * Shifts by whole turns into [-360, 360] without reaching 0, e.g. 400 becomes 40 and 720
     * becomes 360, so a nonzero sweep stays nonzero.
     */
    private static float reduceAngle(float angle) {
        while (angle > 360f) {
            angle -= 360f;
        }
        while (angle < -360f) {
            angle += 360f;
        }
        return angle;
    }
}
