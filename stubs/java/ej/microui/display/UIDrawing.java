package ej.microui.display;

import ej.microui.display.LLUIPainter.MicroUIGraphicsContext;
import ej.microui.display.LLUIPainter.MicroUIImage;

/**
 * Stand-in for the UI pack's drawer interface (MicroEJ front-panel UI API). Lines and rectangles take their end
 * points and corners (both included); the other shapes take a position and a size.
 */
public interface UIDrawing {

	void drawPixel(MicroUIGraphicsContext gc, int x, int y);

	void drawLine(MicroUIGraphicsContext gc, int x1, int y1, int x2, int y2);

	void drawHorizontalLine(MicroUIGraphicsContext gc, int x1, int x2, int y);

	void drawVerticalLine(MicroUIGraphicsContext gc, int x, int y1, int y2);

	void drawRectangle(MicroUIGraphicsContext gc, int x1, int y1, int x2, int y2);

	void fillRectangle(MicroUIGraphicsContext gc, int x1, int y1, int x2, int y2);

	void drawRoundRectangle(MicroUIGraphicsContext gc, int x, int y, int width, int height, int arcWidth, int arcHeight);

	void fillRoundRectangle(MicroUIGraphicsContext gc, int x, int y, int width, int height, int arcWidth, int arcHeight);

	void drawCircleArc(MicroUIGraphicsContext gc, int x, int y, int diameter, float startAngle, float arcAngle);

	void drawEllipseArc(MicroUIGraphicsContext gc, int x, int y, int width, int height, float startAngle, float arcAngle);

	void fillCircleArc(MicroUIGraphicsContext gc, int x, int y, int diameter, float startAngle, float arcAngle);

	void fillEllipseArc(MicroUIGraphicsContext gc, int x, int y, int width, int height, float startAngle, float arcAngle);

	void drawEllipse(MicroUIGraphicsContext gc, int x, int y, int width, int height);

	void fillEllipse(MicroUIGraphicsContext gc, int x, int y, int width, int height);

	void drawCircle(MicroUIGraphicsContext gc, int x, int y, int diameter);

	void fillCircle(MicroUIGraphicsContext gc, int x, int y, int diameter);

	void drawImage(MicroUIGraphicsContext gc, MicroUIImage image, int regionX, int regionY, int width, int height, int x,
			int y, int alpha);
}
