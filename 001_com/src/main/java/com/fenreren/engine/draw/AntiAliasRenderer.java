package com.fenreren.engine.draw;

import com.fenreren.engine.FloatMath;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.Window;
import com.fenreren.graphics.draw.shape.IntRect;
import com.fenreren.graphics.draw.shape.OctantUtil;
import com.fenreren.graphics.draw.shape.StrokeSegment;
import com.fenreren.graphics.pixel.PixelWriter;

/**
 * Draws thick anti-aliased shapes: each pixel near the shape gets a coverage from its distance to the shape's
 * centre line; within half the thickness it is opaque, then it fades out over the fade width (none when 0).
 * Caps (as {@link StrokeSegment} draws them): 0 none (cut at the end point), 1 rounded, 2 perpendicular (cut at the
 * end point, fading beyond it).
 */
public class AntiAliasRenderer {

    private static final int CAP_ROUNDED = 1;
    private static final int CAP_PERPENDICULAR = 2;

    /** Coverage over the fade, from opaque (0) to transparent (255), a smooth step. */
    private static int[] ramp;

    /** Interface of a shape: the distance of a point to its centre line, or a negative value when outside. */
    private interface Shape {
        float distance(float x, float y);
    }

    public static void init() {
        // Built once; later calls keep the existing table.
        if (ramp == null) {
            int[] r = new int[256];
            // Index 0 gives 255 and index 255 gives 0. For example, 127 gives 128.
            for (int i = 0; i < 256; i++) {
                float t = 1 - i / 255f;
                r[i] = Math.round(255 * t * t * (3 - 2 * t));
            }
            ramp = r;
        }
    }

    public static void drawAAPoint(GraphicsEngine engine, Window gc, int thickness, int fade, int x, int y) {
        // Margin 0 and a one-pixel box: a disc of radius half the thickness, plus the fade.
        draw(gc, thickness, fade, x, y, x, y, 0, (px, py) -> (float) Math.hypot(px - x, py - y));
    }

    public static void drawAALine(GraphicsEngine engine, Window gc, int thickness, int fade, int x1, int y1, int x2, int y2,
            int capStart, int capEnd) {
        // Only slanted lines use StrokeSegment. Horizontal, vertical and zero-length lines take
        // the exact path below.
        if (x1 != x2 && y1 != y2) {
            // a slanted line: the stroke segment, going right, gives the squared distance, caps included
            final StrokeSegment segment = new StrokeSegment();
            if (x1 < x2) {
                segment.setCoordinates(x1, y1, x2, y2, fade, thickness, capStart, capEnd);
            } else {
                // StrokeSegment gets the points left to right, so the caps swap along with the
                // points.
                segment.setCoordinates(x2, y2, x1, y1, fade, thickness, capEnd, capStart);
            }
            final IntRect bounds = new IntRect();
            segment.computeBounds(bounds);
            draw(gc, thickness, fade, bounds.getX(), bounds.getY(), bounds.getRight(), bounds.getBottom(), 0, (px, py) -> {
                float d2 = segment.clipPoint((int) px, (int) py, -1);
                // A negative d2 means clipPoint puts the pixel outside the stroke. -1 makes draw
                // skip it.
                return d2 < 0 ? -1 : (float) Math.sqrt(d2);
            });
            return;
        }
        final float half = thickness / 2f;
        final float dx = x2 - x1, dy = y2 - y1;
        final float len = (float) Math.hypot(dx, dy);
        draw(gc, thickness, fade, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), 0, (px, py) -> {
            // A zero-length line is drawn as a point from (x1, y1), and its caps are ignored.
            if (len == 0) {
                return (float) Math.hypot(px - x1, py - y1);
            }
            // along is the projection onto the line; across is the perpendicular distance, taken
            // from the cross product.
            float along = ((px - x1) * dx + (py - y1) * dy) / len;
            float across = Math.abs((px - x1) * dy - (py - y1) * dx) / len;
            if (along >= 0 && along <= len) {
                return across;
            }
            int cap = along < 0 ? capStart : capEnd;
            float beyond = along < 0 ? -along : along - len;
            if (cap == CAP_ROUNDED) {
                return (float) Math.hypot(beyond, across);
            }
            // A perpendicular cap gives exactly half at the end line, so the stroke is opaque up
            // to it and fades beyond. Any other cap value returns -1, so nothing is drawn past the
            // end.
            return cap == CAP_PERPENDICULAR ? (float) Math.hypot(beyond, Math.max(across - half, 0)) + half : -1;
        });
    }

    public static void drawAACircle(GraphicsEngine engine, Window gc, int thickness, int fade, int cx, int cy, int r) {
        // The margin r makes the box cover the whole ring.
        draw(gc, thickness, fade, cx, cy, cx, cy, r, (px, py) -> Math.abs((float) Math.hypot(px - cx, py - cy) - r));
    }

    /**
     * Draws the arc of the circle whose angle (degrees, counterclockwise) lies from endAngle to startAngle; the
     * caps are those of the end and start points.
     */
    public static void drawAACircleArc(GraphicsEngine engine, Window gc, int thickness, int fade, float cx, float cy, float r,
            float startAngle, float endAngle, int capStart, int capEnd) {
        final float span = ((startAngle - endAngle) % 360 + 360) % 360;
        final float half = thickness / 2f;
        final double a0 = Math.toRadians(endAngle), a1 = Math.toRadians(startAngle);
        // octants wholly in the arc, partly in it (their pixels' angles are tested), out of it
        final int octants = OctantUtil.octantMask((int) Math.floor(endAngle), (int) Math.ceil(startAngle) % 360);
        draw(gc, thickness, fade, (int) cx, (int) cy, (int) cx, (int) cy, (int) Math.ceil(r), (px, py) -> {
            // The y difference is reversed, so angles grow counterclockwise on a screen whose y
            // grows downward.
            double angle = (Math.toDegrees(Math.atan2(cy - py, px - cx)) + 360) % 360;
            int octant = (int) (angle / 45) % 8;
            if (span == 0 || OctantUtil.isOctant4(octants, octant)
                    || OctantUtil.isOctant2(octants, octant) && ((angle - endAngle) % 360 + 360) % 360 <= span) {
                return Math.abs((float) Math.hypot(px - cx, py - cy) - r);
            }
            float d = Math.min(capDistance(capEnd, half, cx, cy, r, a0, px, py), capDistance(capStart, half, cx, cy, r, a1, px, py));
            // Only when neither end has a cap do both distances stay Float.MAX_VALUE. That value
            // becomes -1 so the pixel is skipped.
            return d == Float.MAX_VALUE ? -1 : d;
        });
    }

    /** The distance of (px, py) to the cap of a circle arc at the angle a (radians), Float.MAX_VALUE if it has none. */
    private static float capDistance(int cap, float half, float cx, float cy, float r, double a, float px, float py) {
        // The sine is negated to match the reversed y used for the pixel angles.
        float cos = (float) Math.cos(a), sin = (float) -Math.sin(a);
        if (cap == CAP_ROUNDED) {
            return (float) Math.hypot(px - cx - r * cos, py - cy - r * sin);
        }
        return cap != CAP_PERPENDICULAR ? Float.MAX_VALUE : half + FloatMath.sqrt(FloatMath.distanceToSegment(px, py,
                cx + (r - half) * cos, cy + (r - half) * sin, cx + (r + half) * cos, cy + (r + half) * sin));
    }

    public static void drawAAEllipse(GraphicsEngine engine, Window gc, int thickness, int fade, int cx, int cy, int rx, int ry) {
        // Radii below 1 are raised to 1 to avoid dividing by zero.
        final float a = Math.max(rx, 1), b = Math.max(ry, 1);
        draw(gc, thickness, fade, cx, cy, cx, cy, Math.max(rx, ry), (px, py) -> {
            float u = (px - cx) / a, v = (py - cy) / b;
            float f = u * u + v * v - 1;
            float gx = 2 * u / a, gy = 2 * v / b;
            float g = (float) Math.hypot(gx, gy);
            // |f| / |grad f| is a first-order estimate of the distance, exact only on the ellipse
            // itself. At the centre the gradient is 0, so max(a, b) stands in.
            return g == 0 ? Math.max(a, b) : Math.abs(f) / g;
        });
    }

    /**
     * Writes every pixel of the box (x1, y1, x2, y2) grown by the margin, the half thickness and the fade,
     * inside the clip, with the coverage of its distance to the shape.
     */
    private static void draw(Window gc, int thickness, int fade, int x1, int y1, int x2, int y2, int margin, Shape shape) {
        init();
        final float half = thickness / 2f;
        // The box grows by the margin, the rounded-up half thickness and the fade so the whole
        // faded edge fits, then is cut to the clip.
        final int grow = margin + (int) Math.ceil(half) + fade;
        final int left = Math.max(x1 - grow, Window.getLeftEdge(gc));
        final int right = Math.min(x2 + grow, Window.getRightEdge(gc));
        final int top = Math.max(y1 - grow, Window.getTopEdge(gc));
        final int bottom = Math.min(y2 + grow, Window.getBottomEdge(gc));
        PixelWriter.prepareWindow(gc);
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float d = shape.distance(x, y);
                if (d < 0 || d > half + fade) {
                    continue;
                }
                // With fade 0, every pixel reaching this point has d <= half, so there is no
                // division by zero. For example, half 2, fade 4 and d 4 give index 127 and
                // coverage 128.
                int coverage = d <= half ? 255 : ramp[(int) ((d - half) / fade * 255)];
                PixelWriter.writePixel(x, y, coverage);
            }
        }
    }
}
