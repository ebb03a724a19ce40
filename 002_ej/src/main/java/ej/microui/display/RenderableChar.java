package ej.microui.display;

/**
 * Provides a renderable character usable to be drawn by the display.
 * 
 * @see Painter#drawRenderableChar(GraphicsContext, RenderableChar, int, int)
 */
public class RenderableChar {

	/**
	 * The font used in the drawing operations.
	 */
	final Font font;

	/**
	 * The character to draw.
	 */
	final char c;

	/**
	 * The width of the character in the font.
	 */
	private final int areaWidth;

	/**
	 * The height of the font.
	 */
	private final int areaHeight;

	/**
	 * Creates a renderable character.
	 * 
	 * @param font
	 *            the font from which the character is drawn.
	 * @param c
	 *            the character to be drawn.
	 */
	public RenderableChar(Font font, char c) {
		this.font = font;
		this.c = c;
		this.areaWidth = font.charWidth(c);
		this.areaHeight = font.getHeight();
	}

	/**
	 * Returns the font of this renderable character.
	 * 
	 * @return the font.
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Gives the character of this renderable character.
	 * 
	 * @return the character to draw.
	 */
	public char getChar() {
		return c;
	}

	/**
	 * Returns the pixel width of this renderable character.
	 * 
	 * @return the pixel width.
	 */
	public int getWidth() {
		return areaWidth;
	}

	/**
	 * Returns the pixel height of this renderable character.
	 * 
	 * @return the pixel height.
	 */
	public int getHeight() {
		return areaHeight;
	}

}
