package ej.microui.display;

import com.fenreren.tools.ArrayTools;

/**
 * Handles display common operations. One can draw shape primitives such as pixel, horizontal line, rectangle, text,
 * image.. etc.
 * <p>
 * Operations are designed a class with static methods.
 */
public class Painter {
	
	/**
	 * Not instantiable
	 */
	private Painter() {
	}
	
	/**
	 * Draws a pixel at the given coordinates, filled with the context foreground color
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 */
	public static void drawPixel(GraphicsContext gc, int x, int y) {
		// Every primitive adds the context translation to the caller's coordinates, so callers
		// draw relative to the translated origin. Sizes, diameters and angles are never
		// translated. Example: with translateX 10, x 5 draws at column 15. The sums wrap silently
		// on int overflow.
		PainterNatives.drawPixel(gc.getSNIContext(), x + gc.translateX, y + gc.translateY);
	}
	
	/**
	 * Draws a horizontal line, filled with the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , left x coordinate
	 * @param y
	 *            , y coordinate
	 * @param width
	 *            , the horizontal size of the line
	 */
	public static void drawHorizontalLine(GraphicsContext gc, int x, int y, int width) {
		// Width is the line length in pixels and is passed unchanged.
		PainterNatives.drawHorizontalLine(gc.getSNIContext(), x + gc.translateX, y + gc.translateY, width);
	}
	
	/**
	 * Draws a vertical line, filled with the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param height
	 *            the vertical size of the line
	 */
	public static void drawVerticalLine(GraphicsContext gc, int x, int y, int height) {
		PainterNatives.drawVerticalLine(gc.getSNIContext(), x + gc.translateX, y + gc.translateY, height);
	}
	
	/**
	 * Draws a line from starting given coordinates to ending coordinates, filled with the context foreground color.
	 * This method also supports oblique lines.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * 
	 * @param x1
	 *            , start x coordinate
	 * @param y1
	 *            , start y coordinate
	 * @param x2
	 *            , end x coordinate
	 * @param y2
	 *            , end y coordinate
	 */
	public static void drawLine(GraphicsContext gc, int x1, int y1, int x2, int y2) {
		// Both end points get the same translation, so the line keeps its slope.
		PainterNatives.drawLine(gc.getSNIContext(), x1 + gc.translateX, y1 + gc.translateY, x2 + gc.translateX, y2
				+ gc.translateY);
	}
	
	/**
	 * Draws the specified rectangle border, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param width
	 *            , width of the rectangle
	 * @param height
	 *            , height of the rectangle
	 */
	public static void drawRectangle(GraphicsContext gc, int x, int y, int width, int height) {
		// Only the top-left corner moves with the translation; width and height are passed
		// unchanged.
		PainterNatives.drawRectangle(gc.getSNIContext(), x + gc.translateX, y + gc.translateY, width, height);
	}
	
	/**
	 * Fills the specified rectangle in the context. Fills the interior of a rectangle with the current context
	 * foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param width
	 *            , width of the rectangle
	 * @param height
	 *            , height of the rectangle
	 */
	public static void fillRectangle(GraphicsContext gc, int x, int y, int width, int height) {
		PainterNatives.fillRectangle(gc.getSNIContext(), x + gc.translateX, y + gc.translateY, width, height);
	}
	
	/**
	 * Fills the specified context, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 */
	public static void fillGraphicsContext(GraphicsContext gc) {
		// Starts at 0,0 and ignores the translation, so the fill always covers the whole context,
		// sized from its own metadata, whatever translation is set.
		PainterNatives.fillRectangle(gc.getSNIContext(), 0, 0, gc.getMetadata().getWidth(), gc.getMetadata()
				.getHeight());
	}
	
	/**
	 * Draws a round-cornered rectangle border, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param width
	 *            , width of the rectangle
	 * @param height
	 *            , height of the rectangle
	 * @param arcWidth
	 *            , horizontal diameter of the arc at the four corners
	 * @param arcHeight
	 *            , vertical diameter of the arc at the four corners
	 */
	public static void drawRoundRectangle(GraphicsContext gc, int x, int y, int width, int height, int arcWidth,
			int arcHeight) {
		// The arc sizes are diameters, not radii, and are passed as given.
		PainterNatives.drawRoundRectangle(gc.getSNIContext(), x + gc.translateX, y + gc.translateY, width, height,
				arcWidth, arcHeight);
	}
	
	/**
	 * Fill a round-cornered rectangle, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param width
	 *            , width of the rectangle
	 * @param height
	 *            , height of the rectangle
	 * @param arcWidth
	 *            , horizontal diameter of the arc at the four corners
	 * @param arcHeight
	 *            , vertical diameter of the arc at the four corners
	 */
	public static void fillRoundRectangle(GraphicsContext gc, int x, int y, int width, int height, int arcWidth,
			int arcHeight) {
		PainterNatives.fillRoundRectangle(gc.getSNIContext(), x + gc.translateX, y + gc.translateY, width, height,
				arcWidth, arcHeight);
	}
	
	/**
	 * Draw a specified circle arc, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param diameter
	 *            , the diameter of the arc
	 * @param startAngle
	 *            the beginning angle, in degrees
	 * @param arcAngle
	 *            the angular extent of the arc, relative to the start angle. in degrees
	 */
	public static void drawCircleArc(GraphicsContext gc, int x, int y, int diameter, float startAngle, float arcAngle) {
		// The translation is added before x and y here; the sum is the same as for the other
		// primitives.
		PainterNatives.drawCircleArc(gc.getSNIContext(), gc.translateX + x, gc.translateY + y, diameter, startAngle,
				arcAngle);
	}
	
	/**
	 * Draw a specified elliptical arc, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param width
	 *            the total width of the ellipse of which the arc is part.
	 * @param height
	 *            the total height of the ellipse of which the arc is part.
	 * @param startAngle
	 *            the beginning angle of the arc, in degrees
	 * @param arcAngle
	 *            the angular extent of the arc, relative to the start angle. in degrees
	 */
	public static void drawEllipseArc(GraphicsContext gc, int x, int y, int width, int height, float startAngle,
			float arcAngle) {
		PainterNatives.drawEllipseArc(gc.getSNIContext(), gc.translateX + x, gc.translateY + y, width, height,
				startAngle, arcAngle);
	}
	
	/**
	 * Fill a specified circle arc, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param diameter
	 *            , the diameter of the arc
	 * @param startAngle
	 *            the beginning angle, in degrees
	 * @param arcAngle
	 *            the angular extent of the arc, relative to the start angle. in degrees
	 */
	public static void fillCircleArc(GraphicsContext gc, int x, int y, int diameter, float startAngle, float arcAngle) {
		PainterNatives.fillCircleArc(gc.getSNIContext(), gc.translateX + x, gc.translateY + y, diameter, startAngle,
				arcAngle);
	}
	
	/**
	 * Fill a specified elliptical arc, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param width
	 *            the total width of the ellipse of which the arc is part.
	 * @param height
	 *            the total height of the ellipse of which the arc is part.
	 * @param startAngle
	 *            the beginning angle of the arc, in degrees
	 * @param arcAngle
	 *            the angular extent of the arc, relative to the start angle. in degrees
	 */
	public static void fillEllipseArc(GraphicsContext gc, int x, int y, int width, int height, float startAngle,
			float arcAngle) {
		PainterNatives.fillEllipseArc(gc.getSNIContext(), gc.translateX + x, gc.translateY + y, width, height,
				startAngle, arcAngle);
	}
	
	/**
	 * Draws the specified circle border, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param diameter
	 *            of the circle
	 */
	public static void drawCircle(GraphicsContext gc, int x, int y, int diameter) {
		// x and y are the top-left corner of the bounding box, not the centre. Example: x 0 with
		// diameter 20 puts the centre at column 10.
		PainterNatives.drawCircle(gc.getSNIContext(), gc.translateX + x, gc.translateY + y, diameter);
	}
	
	/**
	 * Fills the interior of a circle with the current context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param diameter
	 *            of the circle
	 */
	public static void fillCircle(GraphicsContext gc, int x, int y, int diameter) {
		PainterNatives.fillCircle(gc.getSNIContext(), gc.translateX + x, gc.translateY + y, diameter);
	}
	
	/**
	 * Draws the specified ellipse border, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param width
	 *            Width of the ellipse.
	 * @param height
	 *            Height of the ellipse.
	 */
	public static void drawEllipse(GraphicsContext gc, int x, int y, int width, int height) {
		PainterNatives.drawEllipse(gc.getSNIContext(), gc.translateX + x, gc.translateY + y, width, height);
	}
	
	/**
	 * Fills the interior of an ellipse with the current context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param width
	 *            Width of the ellipse.
	 * @param height
	 *            Height of the ellipse.
	 */
	public static void fillEllipse(GraphicsContext gc, int x, int y, int width, int height) {
		PainterNatives.fillEllipse(gc.getSNIContext(), gc.translateX + x, gc.translateY + y, width, height);
	}
	
	/**
	 * Draws a display region at a specific destination, fully opaque.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param srcX
	 *            The <i>x</i> coordinate of source.
	 * @param srcY
	 *            The <i>y</i> coordinate of source.
	 * @param width
	 *            The width of region.
	 * @param height
	 *            The height of region.
	 * @param destX
	 *            Specifies the <i>x</i> coordinate of destination.
	 * @param destY
	 *            Specifies the <i>y</i> of destination.
	 */
	public static void drawDisplayRegion(GraphicsContext gc, int srcX, int srcY, int width, int height, int destX,
			int destY) {
		// The source is the current display's own buffer, read through its metadata. Only the
		// destination is translated; the source coordinates are used as given.
		drawRegion(gc, Display.getDisplay().getGraphicsContext().getMetadata(), srcX, srcY, width, height, destX,
				destY, GraphicsContext.OPAQUE);
	}
	
	/**
	 * Draws a display image region at a specific destination.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param srcX
	 *            The <i>x</i> coordinate of source.
	 * @param srcY
	 *            The <i>y</i> coordinate of source.
	 * @param width
	 *            The width of region.
	 * @param height
	 *            The height of region.
	 * @param destX
	 *            Specifies the <i>x</i> coordinate of destination.
	 * @param destY
	 *            Specifies the <i>y</i> of destination.
	 * @param alpha
	 *            The transparent level.
	 */
	public static void drawDisplayRegion(GraphicsContext gc, int srcX, int srcY, int width, int height, int destX,
			int destY, int alpha) {
		// Alpha is checked in drawRegion and must lie between TRANSPARENT and OPAQUE.
		drawRegion(gc, Display.getDisplay().getGraphicsContext().getMetadata(), srcX, srcY, width, height, destX,
				destY, alpha);
	}
	
	/**
	 * Draws the specified string as defined in <code>font</code>, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param font
	 *            the font used in the rendering
	 * @param str
	 *            the text to draw (should not be modified until the method returns).
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 */
	public static void drawString(GraphicsContext gc, Font font, String str, int x, int y) {
		// The whole string is drawn, so no bounds check is needed. toCharArray gives the font a
		// fresh copy of the characters. A null str or font throws NullPointerException.
		font.drawChars(gc, str.toCharArray(), 0, str.length(), x, y);
	}
	
	/**
	 * Draws the specified string as defined in <code>font</code>, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param font
	 *            the font used in the rendering
	 * @param str
	 *            the text to draw (should not be modified until the method returns).
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param factorX
	 *            the x factor
	 * @param factorY
	 *            the y factor
	 */
	public static void drawString(GraphicsContext gc, Font font, String str, int x, int y, float factorX, float factorY) {
		// The factors scale the glyphs on each axis and are passed through unchecked.
		font.drawChars(gc, str.toCharArray(), 0, str.length(), x, y, factorX, factorY);
	}
	
	/**
	 * Draws the specified substring as defined in <code>font</code>, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param font
	 *            the font used in the rendering
	 * @param str
	 *            the text to draw (should not be modified until the method returns).
	 * @param offset
	 *            the offset in the array of characters
	 * @param length
	 *            the length of the sub array.
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 */
	public static void drawSubstring(GraphicsContext gc, Font font, String str, int offset, int length, int x, int y) {
		// Bounds are checked before the char array is built, so a bad range fails without drawing
		// anything.
		checkSubstringBounds(str, offset, length);
		font.drawChars(gc, str.toCharArray(), offset, length, x, y);
	}
	
	/**
	 * Draws the specified substring as defined in <code>font</code>, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param font
	 *            the font used in the rendering
	 * @param str
	 *            the text to draw (should not be modified until the method returns).
	 * @param offset
	 *            the offset in the array of characters
	 * @param length
	 *            the length of the sub array.
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param factorX
	 *            the x factor
	 * @param factorY
	 *            the y factor
	 */
	public static void drawSubstring(GraphicsContext gc, Font font, String str, int offset, int length, int x, int y,
			float factorX, float factorY) {
		checkSubstringBounds(str, offset, length);
		font.drawChars(gc, str.toCharArray(), offset, length, x, y, factorX, factorY);
	}
	
	/**
	 * Checks the substring bounds validity. Can throw {@link StringIndexOutOfBoundsException} if it is the case.
	 * 
	 * @param string
	 *            the string bounds are validated.
	 * @param offset
	 *            the offset to check.
	 * @param length
	 *            the length of the substring to check.
	 */
	private static void checkSubstringBounds(String string, int offset, int length) {
		// An array bound failure is reported as StringIndexOutOfBoundsException, matching the
		// String argument.
		try {
			ArrayTools.checkArrayBounds(string.length(), offset, length);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new StringIndexOutOfBoundsException();
		}
	}
	
	/**
	 * Draws the specified character as defined in <code>font</code>, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param font
	 *            the font used in the rendering.
	 * @param character
	 *            the character to print
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 */
	public static void drawChar(GraphicsContext gc, Font font, char character, int x, int y) {
		// A one-element array lets a single character go through the same drawChars path as
		// strings.
		font.drawChars(gc, new char[] { character }, 0, 1, x, y);
	}
	
	/**
	 * Draws the specified character as defined in <code>font</code>, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param font
	 *            the font used in the rendering.
	 * @param character
	 *            the character to print
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param factorX
	 *            the x factor
	 * @param factorY
	 *            the y factor
	 */
	public static void drawChar(GraphicsContext gc, Font font, char character, int x, int y, float factorX, float factorY) {
		font.drawChars(gc, new char[] { character }, 0, 1, x, y, factorX, factorY);
	}
	
	/**
	 * Draws the array of characters as defined in <code>font</code>, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param font
	 *            the font used in the rendering
	 * @param data
	 *            the array of characters to print
	 * @param offset
	 *            the offset in the array of characters
	 * @param length
	 *            the length of the sub array.
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 */
	public static void drawChars(GraphicsContext gc, Font font, char[] data, int offset, int length, int x, int y) {
		// Unlike the String variants, a bad range here surfaces as the
		// ArrayIndexOutOfBoundsException from the check, not converted.
		ArrayTools.checkArrayBounds(data.length, offset, length);
		font.drawChars(gc, data, offset, length, x, y);
	}
	
	/**
	 * Draws the array of characters as defined in <code>font</code>, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param font
	 *            the font used in the rendering
	 * @param data
	 *            the array of characters to print
	 * @param offset
	 *            the offset in the array of characters
	 * @param length
	 *            the length of the sub array.
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param factorX
	 *            the x factor
	 * @param factorY
	 *            the y factor
	 */
	public static void drawChars(GraphicsContext gc, Font font, char[] data, int offset, int length, int x, int y, float factorX, float factorY) {
		ArrayTools.checkArrayBounds(data.length, offset, length);
		font.drawChars(gc, data, offset, length, x, y, factorX, factorY);
	}
	
	/**
	 * Draws a renderable character, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param renderable
	 *            renderable character to be drawn.
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @see #drawChar(GraphicsContext, Font, char, int, int)
	 */
	public static void drawRenderableChar(GraphicsContext gc, RenderableChar renderable, int x, int y) {
		// Only the font and the character of the renderable are used; nothing is precomputed for
		// single characters.
		drawChar(gc, renderable.font, renderable.c, x, y);
	}
	
	/**
	 * Draws a renderable character, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param renderable
	 *            renderable character to be drawn.
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param factorX
	 *            the x factor
	 * @param factorY
	 *            the y factor
	 * @see #drawChar(GraphicsContext, Font, char, int, int, float, float)
	 */
	public static void drawRenderableChar(GraphicsContext gc, RenderableChar renderable, int x, int y, float factorX, float factorY) {
		drawChar(gc, renderable.font, renderable.c, x, y, factorX, factorY);
	}
	
	/**
	 * Draws a renderable string, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param renderable
	 *            renderable string to be drawn.
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @see #drawChars(GraphicsContext, Font, char[], int, int, int, int)
	 */
	public static void drawRenderableString(GraphicsContext gc, RenderableString renderable, int x, int y) {
		String string = renderable.string;
		// Passes the glyph indexes and width computed when the RenderableString was built, so the
		// font does not look the characters up again.
		renderable.font.drawChars(gc, string.toCharArray(), 0, string.length(), x, y, renderable.indexes,
				renderable.width);
	}
	
	/**
	 * Draws a renderable string, using the context foreground color.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param renderable
	 *            renderable string to be drawn.
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param factorX
	 *            the x factor
	 * @param factorY
	 *            the y factor
	 * @see #drawChars(GraphicsContext, Font, char[], int, int, int, int, float, float)
	 */
	public static void drawRenderableString(GraphicsContext gc, RenderableString renderable, int x, int y,
			float factorX, float factorY) {
		String string = renderable.string;
		renderable.font.drawChars(gc, string.toCharArray(), 0, string.length(), x, y, renderable.indexes,
				renderable.width, factorX, factorY);
	}
	
	/**
	 * Draws an image, fully opaque.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param image
	 *            the image to draw
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 */
	public static void drawImage(GraphicsContext gc, Image image, int x, int y) {
		// Draws the whole image: source origin 0,0 with the image's full width and height.
		Painter.drawRegion(gc, image.getImageMetadata(), 0, 0, image.getWidth(), image.getHeight(), x, y, GraphicsContext.OPAQUE);
	}
	
	/**
	 * Draws an image.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param image
	 *            the image to draw
	 * @param x
	 *            , top left x coordinate
	 * @param y
	 *            , top left y coordinate
	 * @param alpha
	 *            the alpha component.
	 */
	public static void drawImage(GraphicsContext gc, Image image, int x, int y, int alpha) {
		Painter.drawRegion(gc, image.getImageMetadata(), 0, 0, image.getWidth(), image.getHeight(), x, y, alpha);
	}
	
	/**
	 * Draws an image fragment, fully opaque.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param image
	 *            the image to draw
	 * @param xSrc
	 *            The <i>x</i> coordinate of source.
	 * @param ySrc
	 *            The <i>y</i> coordinate of source.
	 * @param width
	 *            The width of region.
	 * @param height
	 *            The height of region.
	 * @param xDest
	 *            Specifies the <i>x</i> coordinate of destination.
	 * @param yDest
	 *            Specifies the <i>y</i> of destination.
	 */
	public static void drawImageRegion(GraphicsContext gc, Image image, int xSrc, int ySrc, int width, int height, int xDest, int yDest) {
		// Source coordinates are in image space and are not translated.
		drawRegion(gc, image.getImageMetadata(), xSrc, ySrc, width, height, xDest, yDest, GraphicsContext.OPAQUE);
	}
	
	/**
	 * Draws an image fragment.
	 * 
	 * @param gc
	 *            GraphicsContext
	 * @param image
	 *            the image to draw
	 * @param xSrc
	 *            The <i>x</i> coordinate of source.
	 * @param ySrc
	 *            The <i>y</i> coordinate of source.
	 * @param width
	 *            The width of region.
	 * @param height
	 *            The height of region.
	 * @param xDest
	 *            Specifies the <i>x</i> coordinate of destination.
	 * @param yDest
	 *            Specifies the <i>y</i> of destination.
	 * @param alpha
	 *            the alpha component.
	 */
	public static void drawImageRegion(GraphicsContext gc, Image image, int xSrc, int ySrc, int width, int height, int xDest, int yDest, int alpha) {
		drawRegion(gc, image.getImageMetadata(), xSrc, ySrc, width, height, xDest, yDest, alpha);
	}
	
	/**
	 * Draws a metadata region.
	 * 
	 * @param gc
	 *            The graphics context.
	 * @param srcSd
	 *            The source image metadata.
	 * @param xSrc
	 *            The {@code x} coordinate of source.
	 * @param ySrc
	 *            The {@code y} coordinate of source.
	 * @param width
	 *            The width of the region.
	 * @param height
	 *            The height of region.
	 * @param xDest
	 *            Specifies the {@code x} coordinate of destination.
	 * @param yDest
	 *            Specifies the {@code y} of destination.
	 * @param alpha
	 *            The alpha component (0 is full transparent, 255 is full opaque)
	 */
	private static void drawRegion(GraphicsContext gc, SImageMetadata srcSd, int xSrc, int ySrc, int width, int height, int xDest, int yDest, int alpha) {
		// Alpha outside TRANSPARENT..OPAQUE is rejected before anything is drawn.
		if (alpha < GraphicsContext.TRANSPARENT || alpha > GraphicsContext.OPAQUE) {
			throw new IllegalArgumentException();
		}
		// translate the destination
		xDest = xDest + gc.translateX;
		yDest = yDest + gc.translateY;
		// Only the destination was translated; xSrc and ySrc address the source and stay as given.
		// Example: with translateX 10, xDest 5 and xSrc 2, pixels are read from column 2 and
		// written at column 15.
		PainterNatives.drawImage(gc.getSNIContext(), srcSd.getGraphicalEngineData(), xSrc, ySrc, width, height, xDest, yDest, alpha);
	}
	
}
