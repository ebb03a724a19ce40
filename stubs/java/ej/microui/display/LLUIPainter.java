package ej.microui.display;

import java.util.function.Consumer;

import ej.fp.Image;

/**
 * Stand-in for the UI pack's painter (MicroEJ front-panel UI API): the natives of MicroUI's PainterNatives. Each
 * maps the graphics context (and image) arrays with {@link LLUIDisplay#Instance}, turns a position and a size into
 * the end points the drawer takes, and calls the drawer under the display lock.
 */
public class LLUIPainter {

	/** The pixel formats of MicroUI images. */
	public enum MicroUIImageFormat {
		MICROUI_IMAGE_FORMAT_LCD, MICROUI_IMAGE_FORMAT_INTERNAL, MICROUI_IMAGE_FORMAT_RGB888, MICROUI_IMAGE_FORMAT_RGB565,
		MICROUI_IMAGE_FORMAT_ARGB1555, MICROUI_IMAGE_FORMAT_ARGB4444, MICROUI_IMAGE_FORMAT_ARGB8888,
		MICROUI_IMAGE_FORMAT_LRGB888, MICROUI_IMAGE_FORMAT_LARGB8888, MICROUI_IMAGE_FORMAT_A8, MICROUI_IMAGE_FORMAT_A4,
		MICROUI_IMAGE_FORMAT_A2, MICROUI_IMAGE_FORMAT_A1, MICROUI_IMAGE_FORMAT_C4, MICROUI_IMAGE_FORMAT_C2,
		MICROUI_IMAGE_FORMAT_C1, MICROUI_IMAGE_FORMAT_AC44, MICROUI_IMAGE_FORMAT_AC22, MICROUI_IMAGE_FORMAT_AC11
	}

	/** A MicroUI image as the drawer sees it. */
	public interface MicroUIImage {
		Image getImage();

		boolean isLCD();

		boolean isClosed();

		int getWidth();

		int getHeight();

		MicroUIImageFormat getFormat();
	}

	/** A MicroUI graphics context as the drawer sees it. */
	public interface MicroUIGraphicsContext extends MicroUIImage {
		int getMicroUIColor();

		int getRenderingColor();

		int getClipX1();

		int getClipX2();

		int getClipY1();

		int getClipY2();

		void configureClip(boolean enable);

		boolean isClipEnabled();

		boolean isRegionInClip(int x, int y, int width, int height);

		boolean isRectangleInClip(int x1, int y1, int x2, int y2);

		boolean isHorizontalLineInClip(int x1, int x2, int y);

		boolean isVerticalLineInClip(int y1, int y2, int x);

		boolean isPointInClip(int x, int y);

		int getEllipsisWidth();

		boolean requestDrawing();

		boolean setDrawingLimits(int x1, int y1, int x2, int y2);
	}

	private static UIDrawing drawer;

	public static void setDrawer(UIDrawing drawer) {
		LLUIPainter.drawer = drawer;
	}

	/** Maps the context and, if it may be drawn on, draws on it under the display lock (Drawing's painter too). */
	public static void draw(byte[] gc, Consumer<MicroUIGraphicsContext> drawing) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext context = LLUIDisplay.Instance.mapMicroUIGraphicsContext(gc);
			if (context.requestDrawing()) {
				drawing.accept(context);
			}
		}
	}

	public static void drawPixel(byte[] gc, int x, int y) {
		draw(gc, c -> drawer.drawPixel(c, x, y));
	}

	public static void drawHorizontalLine(byte[] gc, int x, int y, int width) {
		if (width > 0) {
			draw(gc, c -> drawer.drawHorizontalLine(c, x, x + width - 1, y));
		}
	}

	public static void drawVerticalLine(byte[] gc, int x, int y, int height) {
		if (height > 0) {
			draw(gc, c -> drawer.drawVerticalLine(c, x, y, y + height - 1));
		}
	}

	public static void drawLine(byte[] gc, int x1, int y1, int x2, int y2) {
		draw(gc, c -> drawer.drawLine(c, x1, y1, x2, y2));
	}

	public static void drawRectangle(byte[] gc, int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			draw(gc, c -> drawer.drawRectangle(c, x, y, x + width - 1, y + height - 1));
		}
	}

	public static void fillRectangle(byte[] gc, int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			draw(gc, c -> drawer.fillRectangle(c, x, y, x + width - 1, y + height - 1));
		}
	}

	public static void drawCircleArc(byte[] gc, int x, int y, int diameter, float startAngle, float arcAngle) {
		draw(gc, c -> drawer.drawCircleArc(c, x, y, diameter, startAngle, arcAngle));
	}

	public static void drawEllipseArc(byte[] gc, int x, int y, int width, int height, float startAngle, float arcAngle) {
		draw(gc, c -> drawer.drawEllipseArc(c, x, y, width, height, startAngle, arcAngle));
	}

	public static void fillCircleArc(byte[] gc, int x, int y, int diameter, float startAngle, float arcAngle) {
		draw(gc, c -> drawer.fillCircleArc(c, x, y, diameter, startAngle, arcAngle));
	}

	public static void fillEllipseArc(byte[] gc, int x, int y, int width, int height, float startAngle, float arcAngle) {
		draw(gc, c -> drawer.fillEllipseArc(c, x, y, width, height, startAngle, arcAngle));
	}

	public static void drawEllipse(byte[] gc, int x, int y, int width, int height) {
		draw(gc, c -> drawer.drawEllipse(c, x, y, width, height));
	}

	public static void fillEllipse(byte[] gc, int x, int y, int width, int height) {
		draw(gc, c -> drawer.fillEllipse(c, x, y, width, height));
	}

	public static void drawCircle(byte[] gc, int x, int y, int diameter) {
		draw(gc, c -> drawer.drawCircle(c, x, y, diameter));
	}

	public static void fillCircle(byte[] gc, int x, int y, int diameter) {
		draw(gc, c -> drawer.fillCircle(c, x, y, diameter));
	}

	public static void drawRoundRectangle(byte[] gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(gc, c -> drawer.drawRoundRectangle(c, x, y, width, height, arcWidth, arcHeight));
	}

	public static void fillRoundRectangle(byte[] gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(gc, c -> drawer.fillRoundRectangle(c, x, y, width, height, arcWidth, arcHeight));
	}

	public static void drawImage(byte[] gc, byte[] image, int regionX, int regionY, int width, int height, int x, int y,
			int alpha) {
		draw(gc, c -> {
			MicroUIImage img = LLUIDisplay.Instance.newMicroUIImage(image);
			if (!img.isClosed()) {
				drawer.drawImage(c, img, regionX, regionY, width, height, x, y, alpha);
			}
		});
	}
}
