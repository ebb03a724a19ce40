package ej.drawing;

import ej.microui.display.LLUIDisplay;
import ej.microui.display.LLUIPainter;
import ej.microui.display.LLUIPainter.MicroUIImage;

/**
 * Stand-in for the Drawing library's painter (MicroEJ front-panel Drawing API): maps the graphics context (and
 * image) arrays with {@link LLUIDisplay#Instance}, turns the int cap and flip codes into their enums and calls the
 * drawer under the display lock. Arguments keep their positions.
 */
public class LLDWPainter {

	/** The ends of a thick line or arc. */
	public enum DrawingCap {
		NONE(0), ROUNDED(1), PERPENDICULAR(2);

		public final int val;

		DrawingCap(int val) {
			this.val = val;
		}
	}

	/**
	 * The transformations of a flipped image; the value is the engine's transformation code (as the backend's
	 * region copy reads it). Rotations are counter-clockwise, as MicroUI's angles; a mirror swaps left and right
	 * and comes before the rotation.
	 */
	public enum DrawingFlip {
		FLIP_NONE(0), FLIP_MIRROR_90(1), FLIP_270(2), FLIP_MIRROR(3), FLIP_180(4), FLIP_MIRROR_270(5), FLIP_MIRROR_180(6),
		FLIP_90(7);

		public final int val;

		DrawingFlip(int val) {
			this.val = val;
		}
	}

	private static DWDrawing drawer;

	public static void setDrawer(DWDrawing drawer) {
		LLDWPainter.drawer = drawer;
	}

	private static MicroUIImage image(byte[] image) {
		return LLUIDisplay.Instance.newMicroUIImage(image);
	}

	private static DrawingCap cap(int val) {
		for (DrawingCap c : DrawingCap.values()) {
			if (c.val == val) {
				return c;
			}
		}
		return DrawingCap.NONE;
	}

	public static void drawThickFadedPoint(byte[] target, int a, int b, int c, int d) {
		LLUIPainter.draw(target, g -> drawer.drawThickFadedPoint(g, a, b, c, d));
	}

	public static void drawThickFadedLine(byte[] target, int x1, int y1, int x2, int y2, int thickness, int fade,
			int startCap, int endCap) {
		LLUIPainter.draw(target, g -> drawer.drawThickFadedLine(g, x1, y1, x2, y2, thickness, fade, cap(startCap), cap(endCap)));
	}

	public static void drawThickFadedCircleArc(byte[] target, int x, int y, int diameter, float startAngle,
			float arcAngle, int thickness, int fade, int startCap, int endCap) {
		LLUIPainter.draw(target, g -> drawer.drawThickFadedCircleArc(g, x, y, diameter, startAngle, arcAngle, thickness, fade,
				cap(startCap), cap(endCap)));
	}

	public static void drawThickFadedEllipse(byte[] target, int x, int y, int width, int height, int thickness, int fade) {
		LLUIPainter.draw(target, g -> drawer.drawThickFadedEllipse(g, x, y, width, height, thickness, fade));
	}

	public static void drawThickFadedCircle(byte[] target, int x, int y, int diameter, int thickness, int fade) {
		LLUIPainter.draw(target, g -> drawer.drawThickFadedCircle(g, x, y, diameter, thickness, fade));
	}

	public static void drawThickLine(byte[] target, int x1, int y1, int x2, int y2, int thickness) {
		LLUIPainter.draw(target, g -> drawer.drawThickLine(g, x1, y1, x2, y2, thickness));
	}

	public static void drawThickCircleArc(byte[] target, int x, int y, int diameter, float startAngle, float arcAngle,
			int thickness) {
		LLUIPainter.draw(target, g -> drawer.drawThickCircleArc(g, x, y, diameter, startAngle, arcAngle, thickness));
	}

	public static void drawThickCircle(byte[] target, int x, int y, int diameter, int thickness) {
		LLUIPainter.draw(target, g -> drawer.drawThickCircle(g, x, y, diameter, thickness));
	}

	public static void drawThickEllipse(byte[] target, int x, int y, int width, int height, int thickness) {
		LLUIPainter.draw(target, g -> drawer.drawThickEllipse(g, x, y, width, height, thickness));
	}

	public static void drawFlippedImage(byte[] target, byte[] image, int a, int b, int c, int d, int e, int f,
			int flip, int alpha) {
		LLUIPainter.draw(target, g -> drawer.drawFlippedImage(g, image(image), a, b, c, d, e, f, DrawingFlip.values()[flip & 7], alpha));
	}

	public static void drawRotatedImageNearestNeighbor(byte[] target, byte[] image, int x, int y, int pivotX,
			int pivotY, float angle, int alpha) {
		LLUIPainter.draw(target, g -> drawer.drawRotatedImageNearestNeighbor(g, image(image), x, y, pivotX, pivotY, angle, alpha));
	}

	public static void drawRotatedImageBilinear(byte[] target, byte[] image, int x, int y, int pivotX, int pivotY,
			float angle, int alpha) {
		LLUIPainter.draw(target, g -> drawer.drawRotatedImageBilinear(g, image(image), x, y, pivotX, pivotY, angle, alpha));
	}

	public static void drawScaledImageNearestNeighbor(byte[] target, byte[] image, int x, int y, float scaleX,
			float scaleY, int alpha) {
		LLUIPainter.draw(target, g -> drawer.drawScaledImageNearestNeighbor(g, image(image), x, y, scaleX, scaleY, alpha));
	}

	public static void drawScaledImageBilinear(byte[] target, byte[] image, int x, int y, float scaleX, float scaleY,
			int alpha) {
		LLUIPainter.draw(target, g -> drawer.drawScaledImageBilinear(g, image(image), x, y, scaleX, scaleY, alpha));
	}
}
