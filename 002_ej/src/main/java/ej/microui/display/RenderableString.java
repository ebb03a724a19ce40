package ej.microui.display;

/**
 * Contains a renderable string usable to be drawn by the display.
 * 
 * @see Painter#drawRenderableString(GraphicsContext, RenderableString, int, int)
 */
public class RenderableString {
	/**
	 * The code of invalid char.
	 */
	private static final int INVALID_INDEX = -1;

	/**
	 * The string used in the drawing operations.
	 */
	final String string;

	/**
	 * The indexes of the chars in the glyph font tables.
	 */
	final int[] indexes;
	
	/**
	 * The font used in the drawing operations.
	 */
	final Font font;

	/**
	 * The width of the string.
	 */
	final int width;

	/**
	 * Creates a renderable string.
	 *
	 * @param string
	 *            the string to be drawn.
	 * @param font
	 *            the font from which the string is drawn. May not be
	 *            <code>null</code>.
	 */
	public RenderableString(String string, Font font) {
		this.string = string;
		this.font = font;
		final int length = string.length();
		// Every glyph slot starts as INVALID_INDEX before the array goes to getWidth. The array is
		// kept for drawing, so indexes and width are worked out once per instance. An empty string
		// gives an empty array and skips the loop.
		indexes = new int[length];
		int i = length;
		while (--i>=0) {
			indexes[i] = INVALID_INDEX;
		}

		width = font.getWidth(this.string.toCharArray(), 0, length, indexes);
	}

	/**
	 * Returns the string of this renderable string.
	 * 
	 * @return the string to draw.
	 */
	public String getString() {
		return string;
	}

	/**
	 * Returns the font of this renderable string.
	 * 
	 * @return the font.
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Returns the pixel width of this renderable string.
	 * 
	 * @return the pixel width.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns the pixel height of this renderable string.
	 * 
	 * @return the pixel height.
	 */
	public int getHeight() {
		// The height is read from the font on each call, not cached.
		return font.getHeight();
	}


}
