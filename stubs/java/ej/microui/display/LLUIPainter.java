package ej.microui.display;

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

	/** Maps the context and tells whether it may be drawn on; call under the display lock. */
	private static MicroUIGraphicsContext map(byte[] gc) {
		MicroUIGraphicsContext context = LLUIDisplay.Instance.mapMicroUIGraphicsContext(gc);
		return context.requestDrawing() ? context : null;
	}

	public static void drawPixel(byte[] gc, int x, int y) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.drawPixel(c, x, y);
			}
		}
	}

	public static void drawHorizontalLine(byte[] gc, int x, int y, int width) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null && width > 0) {
				drawer.drawHorizontalLine(c, x, x + width - 1, y);
			}
		}
	}

	public static void drawVerticalLine(byte[] gc, int x, int y, int height) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null && height > 0) {
				drawer.drawVerticalLine(c, x, y, y + height - 1);
			}
		}
	}

	public static void drawLine(byte[] gc, int x1, int y1, int x2, int y2) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.drawLine(c, x1, y1, x2, y2);
			}
		}
	}

	public static void drawRectangle(byte[] gc, int x, int y, int width, int height) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null && width > 0 && height > 0) {
				drawer.drawRectangle(c, x, y, x + width - 1, y + height - 1);
			}
		}
	}

	public static void fillRectangle(byte[] gc, int x, int y, int width, int height) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null && width > 0 && height > 0) {
				drawer.fillRectangle(c, x, y, x + width - 1, y + height - 1);
			}
		}
	}

	public static void drawCircleArc(byte[] gc, int x, int y, int diameter, float startAngle, float arcAngle) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.drawCircleArc(c, x, y, diameter, startAngle, arcAngle);
			}
		}
	}

	public static void drawEllipseArc(byte[] gc, int x, int y, int width, int height, float startAngle, float arcAngle) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.drawEllipseArc(c, x, y, width, height, startAngle, arcAngle);
			}
		}
	}

	public static void fillCircleArc(byte[] gc, int x, int y, int diameter, float startAngle, float arcAngle) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.fillCircleArc(c, x, y, diameter, startAngle, arcAngle);
			}
		}
	}

	public static void fillEllipseArc(byte[] gc, int x, int y, int width, int height, float startAngle, float arcAngle) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.fillEllipseArc(c, x, y, width, height, startAngle, arcAngle);
			}
		}
	}

	public static void drawEllipse(byte[] gc, int x, int y, int width, int height) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.drawEllipse(c, x, y, width, height);
			}
		}
	}

	public static void fillEllipse(byte[] gc, int x, int y, int width, int height) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.fillEllipse(c, x, y, width, height);
			}
		}
	}

	public static void drawCircle(byte[] gc, int x, int y, int diameter) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.drawCircle(c, x, y, diameter);
			}
		}
	}

	public static void fillCircle(byte[] gc, int x, int y, int diameter) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.fillCircle(c, x, y, diameter);
			}
		}
	}

	public static void drawRoundRectangle(byte[] gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.drawRoundRectangle(c, x, y, width, height, arcWidth, arcHeight);
			}
		}
	}

	public static void fillRoundRectangle(byte[] gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext c = map(gc);
			if (c != null) {
				drawer.fillRoundRectangle(c, x, y, width, height, arcWidth, arcHeight);
			}
		}
	}

	public static void drawImage(byte[] gc, byte[] image, int regionX, int regionY, int width, int height, int x, int y,
			int alpha) {
		synchronized (LLUIDisplay.Instance) {
			MicroUIImage img = LLUIDisplay.Instance.newMicroUIImage(image);
			MicroUIGraphicsContext c = map(gc);
			if (c != null && !img.isClosed()) {
				drawer.drawImage(c, img, regionX, regionY, width, height, x, y, alpha);
			}
		}
	}
}
