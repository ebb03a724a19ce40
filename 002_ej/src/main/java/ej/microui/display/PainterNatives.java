package ej.microui.display;

/**
 * Native functions used to draw shapes and images in the Display.
 */
public class PainterNatives {
	
	private PainterNatives() {
	}
	
	/**
	 * Draws a pixel.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            The <i>x</i> coordinate of left point.
	 * @param y
	 *            The <i>y</i> coordinate of left point.
	 */
	public static void drawPixel(byte[] context, int x, int y) {
		LLUIPainter.drawPixel(context, x, y);
	}
	
	/**
	 * Draws a horizontal line.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            The <i>x</i> coordinate of left point.
	 * @param y
	 *            The <i>y</i> coordinate of left point.
	 * @param width
	 *            The horizontal size of line.
	 */
	public static void drawHorizontalLine(byte[] context, int x, int y, int width) {
		LLUIPainter.drawHorizontalLine(context, x, y, width);
	}
	
	/**
	 * Draws a vertical line.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            The <i>x</i> coordinate of top point.
	 * @param y
	 *            The <i>y</i> coordinate of top point.
	 * @param height
	 *            The vertical size of line.
	 */
	public static void drawVerticalLine(byte[] context, int x, int y, int height) {
		LLUIPainter.drawVerticalLine(context, x, y, height);
	}
	
	/**
	 * Draws a line from start to end coordinates.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x1
	 *            The <i>x</i> coordinate of start.
	 * @param y1
	 *            The <i>y</i> of start.
	 * @param x2
	 *            The <i>x</i> coordinate of end.
	 * @param y2
	 *            The <i>y</i> of end.
	 */
	public static void drawLine(byte[] context, int x1, int y1, int x2, int y2) {
		LLUIPainter.drawLine(context, x1, y1, x2, y2);
	}
	
	/**
	 * Draws a rectangle using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param width
	 *            The width of rectangle.
	 * @param height
	 *            The height of rectangle.
	 */
	public static void drawRectangle(byte[] context, int x, int y, int width, int height) {
		LLUIPainter.drawRectangle(context, x, y, width, height);
	}
	
	/**
	 * Fill rectangle using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param width
	 *            The width of rectangle.
	 * @param height
	 *            The height of rectangle.
	 */
	public static void fillRectangle(byte[] context, int x, int y, int width, int height) {
		LLUIPainter.fillRectangle(context, x, y, width, height);
	}
	
	/**
	 * Draws a circle arc using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param diameter
	 *            The diameter of circle.
	 * @param startAngle
	 *            The angle to begin drawing.
	 * @param arcAngle
	 *            The angular extent of the arc.
	 */
	public static void drawCircleArc(byte[] context, int x, int y, int diameter, float startAngle, float arcAngle) {
		LLUIPainter.drawCircleArc(context, x, y, diameter, startAngle, arcAngle);
	}
	
	/**
	 * Draws an ellipse arc using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param width
	 *            The width of the ellipse.
	 * @param height
	 *            The height of the ellipse.
	 * @param startAngle
	 *            The angle to begin drawing.
	 * @param arcAngle
	 *            The angular extent of the arc.
	 */
	public static void drawEllipseArc(byte[] context, int x, int y, int width, int height, float startAngle,
			float arcAngle) {
		LLUIPainter.drawEllipseArc(context, x, y, width, height, startAngle, arcAngle);
	}


	/**
	 * Fills a circle arc using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param diameter
	 *            The diameter of circle.
	 * @param startAngle
	 *            The angle to begin drawing.
	 * @param arcAngle
	 *            The angular extent of the arc.
	 */
	public static void fillCircleArc(byte[] context, int x, int y, int diameter, float startAngle, float arcAngle) {
		LLUIPainter.fillCircleArc(context, x, y, diameter, startAngle, arcAngle);
	}
	
	/**
	 * Fills an ellipse arc using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param width
	 *            The width of the ellipse.
	 * @param height
	 *            The height of the ellipse.
	 * @param startAngle
	 *            The angle to begin drawing.
	 * @param arcAngle
	 *            The angular extent of the arc.
	 */
	public static void fillEllipseArc(byte[] context, int x, int y, int width, int height, float startAngle,
			float arcAngle) {
		LLUIPainter.fillEllipseArc(context, x, y, width, height, startAngle, arcAngle);
	}

	/**
	 * Draws an ellipse using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param width
	 *            The width of the ellipse.
	 * @param height
	 *            The height of the ellipse.
	 */
	public static void drawEllipse(byte[] context, int x, int y, int width, int height) {
		LLUIPainter.drawEllipse(context, x, y, width, height);
	}
	
	/**
	 * Fills an ellipse using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param width
	 *            The width of the ellipse.
	 * @param height
	 *            The height of the ellipse.
	 */
	public static void fillEllipse(byte[] context, int x, int y, int width, int height) {
		LLUIPainter.fillEllipse(context, x, y, width, height);
	}
	
	/**
	 * Draws a circle using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param diameter
	 *            The diameter of circle.
	 */
	public static void drawCircle(byte[] context, int x, int y, int diameter) {
		LLUIPainter.drawCircle(context, x, y, diameter);
	}
	
	/**
	 * Fills a circle using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param diameter
	 *            The diameter of circle.
	 */
	public static void fillCircle(byte[] context, int x, int y, int diameter) {
		LLUIPainter.fillCircle(context, x, y, diameter);
	}
	
	/**
	 * Draws a round rectangle with arc using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param width
	 *            The width of round rectangle.
	 * @param height
	 *            The height of round rectangle.
	 * @param arcWidth
	 *            The arc width of round rectangle.
	 * @param arcHeight
	 *            The arc height of round rectangle.
	 */
	public static void drawRoundRectangle(byte[] context, int x, int y, int width, int height, int arcWidth,
			int arcHeight) {
		LLUIPainter.drawRoundRectangle(context, x, y, width, height, arcWidth, arcHeight);
	}
	
	/**
	 * Fills a round rectangle with arc using the foreground color.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param x
	 *            Specifies the <i>x</i> coordinate of rectangle.
	 * @param y
	 *            Specifies the <i>y</i> coordinate of rectangle.
	 * @param width
	 *            The width of round rectangle.
	 * @param height
	 *            The height of round rectangle.
	 * @param arcWidth
	 *            The arc width of round rectangle.
	 * @param arcHeight
	 *            The arc height of round rectangle.
	 */
	public static void fillRoundRectangle(byte[] context, int x, int y, int width, int height, int arcWidth,
			int arcHeight) {
		LLUIPainter.fillRoundRectangle(context, x, y, width, height, arcWidth, arcHeight);
	}

	/**
	 * Draws a region from a graphics engine image to a context.
	 * 
	 * @param context
	 *            The context to clip.
	 * @param srcGraphicalEngineImage
	 *            The source image.
	 * @param xSrc
	 *            Specifies the <i>x</i> coordinate of source.
	 * @param ySrc
	 *            Specifies the <i>y</i> coordinate of source.
	 * @param width
	 *            Specifies the width of region.
	 * @param height
	 *            Specifies the height of region.
	 * @param xDest
	 *            Specifies the <i>x</i> coordinate of destination.
	 * @param yDest
	 *            Specifies the <i>y</i> coordinate of destination.
	 * @param alpha
	 *            The alpha component. Integer between 0 (full transparent) and 255 (full opaque).
	 */
	public static void drawImage(byte[] context, byte[] srcGraphicalEngineImage, int xSrc, int ySrc, int width,
			int height, int xDest, int yDest, int alpha) {
		LLUIPainter.drawImage(context, srcGraphicalEngineImage, xSrc, ySrc, width, height, xDest, yDest, alpha);
	}
}
