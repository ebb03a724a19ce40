package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.tools.GeometryTools;

import ej.bon.XMath;
import ej.microui.MicroUI;

/**
 * Allows drawing to an off or on screen surface.
 *
 */
public class GraphicsContext {

	/**
	 * Alpha level opaque.
	 */
	public final static int OPAQUE = 0xFF;

	/**
	 * Alpha level transparent.
	 */
	public final static int TRANSPARENT = 0x00;

	/**
	 * Wraps the native structure. Clip values are read back from it after every native clip
	 * change.
	 */
	private final SImageMetadata desc;

	/** This display's width. */
	private final int width;

	/** This display's height. */
	private final int height;

	/** Horizontal translation of the origin. */
	int translateX;
	/** Vertical translation of the origin. */
	int translateY;

	/** Graphic engine clip x start. */
	private int graphicalEngineClipX;

	/** Graphic engine clip y start. */
	private int graphicalEngineClipY;

	/** Graphic engine clip width. */
	private int graphicalEngineClipWidth;

	/** Graphic engine clip height. */
	private int graphicalEngineClipHeight;

	private GraphicsContext () {
		this (null);
	}

	/**
	 * Creates a new display from the given pointer.
	 *
	 * @see GraphicsContext#GraphicsContext(byte[], boolean)
	 */
	GraphicsContext (byte[] sd) {
		// Translation and clip are reset only once MicroUI has started.
		this (sd, MicroUI.isStarted ());
	}

	/**
	 * Creates a new display from the given pointer with optional reset of drawing parameters.
	 *
	 * @param sd
	 *            the native structure.
	 * @param resetContext
	 *            if <code>true</code> the translation and the clip of this context are reset.
	 */
	GraphicsContext (byte[] sd, boolean resetContext) {
		this.desc = new SImageMetadata(sd);
		this.width = desc.getWidth();
		// The size is read once, at construction.
		this.height = desc.getHeight();
		if (resetContext) {
			// Without this reset the cached clip fields stay 0 until the first clip call.
			resetContext ();
		}
	}

	/**
	 * Returns the width of this display.
	 *
	 * @return the width of the display
	 */
	public int getWidth () {
		return this.width;
	}

	/**
	 * Returns the height of this display.
	 *
	 * @return the height of the display
	 */
	public int getHeight () {
		return this.height;
	}


	/**
	 * Computes the alpha level from opacity percentage.
	 *
	 * @param opacityPercent
	 *            the opacity percent between 0 (transparent) and 100 (opaque).
	 * @return the alpha level between {@link GraphicsContext#TRANSPARENT} and
	 *         {@link GraphicsContext#OPAQUE}.
	 */
	public static int getAlpha (int opacityPercent) {
		// Integer math, then clamped to 0..255. Example: 50 gives 50 * 255 / 100 = 127, 150 gives
		// 255, and -10 gives 0.
		return XMath.limit (opacityPercent * OPAQUE / 100, TRANSPARENT, OPAQUE);
	}

	/**
	 * Sets translation to {@code (0,0)}.
	 *
	 * @see #resetTranslate(int, int)
	 */
	public void resetTranslate () {
		this.translateX = 0;
		this.translateY = 0;
	}

	/**
	 * Reset translation to given x, y.
	 *
	 * The origin point {@code (0,0)} for all subsequent drawing operations is moved to
	 * {@code (x,y)}.
	 * 
	 * @param x
	 *            the x translation
	 * @param y
	 *            the y translation
	 */
	public void resetTranslate (int x, int y) {
		// Replaces the translation outright, unlike translate, which adds to the current value.
		this.translateX = x;
		this.translateY = y;
	}

	/**
	 * Translates the drawing area by given coordinates.
	 *
	 * The origin point for all subsequent drawing operations is shifted by {@code (x,y)} from the
	 * current translation.
	 * 
	 * @param x
	 *            the x translation
	 * @param y
	 *            the y translation
	 */
	public void translate (int x, int y) {
		this.translateX += x;
		this.translateY += y;
	}

	/**
	 * Gets the translation in the X coordinate.
	 *
	 * @see #translate (int, int)
	 * @return the translation in the X coordinate.
	 */
	public int getTranslateX () {
		return this.translateX;
	}

	/**
	 * Gets the translation in the Y coordinate.
	 *
	 * @see #translate (int, int)
	 *
	 * @return the translation in the Y coordinate.
	 */
	public int getTranslateY () {
		return this.translateY;
	}

	/**
	 * Sets the drawing color to be used for the next drawing operations.
	 * <p>
	 * The color is specified using the format 0xRRGGBB, as in 0xFF0000 for Red, and 0x00FF00 for
	 * green.
	 * 
	 * @param rgbColor
	 *            the drawing color.
	 * @see #setBackgroundColor(int)
	 */
	public void setColor (int rgbColor) {
		getMetadata().setForegroundColor(rgbColor);
	}

	/**
	 * Sets the background color for the next text drawing operations.
	 * <p>
	 * The color is specified using the format 0xRRGGBB, as in 0xFF0000 for Red, and 0x00FF00 for
	 * green. To reset the background color, call {@link #removeBackgroundColor()}.
	 * 
	 * @param rgbColor
	 *            the background color.
	 * @see #removeBackgroundColor()
	 */
	public void setBackgroundColor (int rgbColor) {
		// The alpha byte is dropped before reaching the native side. The true flag marks the
		// background as set.
		NSystemDisplay.setBackgroundColor(getSNIContext(), rgbColor & 0x00ffffff, true);
	}

	/**
	 * Removes the background color applied in text drawing.
	 * 
	 * @see #setBackgroundColor(int)
	 */
	public void removeBackgroundColor () {
		// The false flag clears the background setting.
		NSystemDisplay.setBackgroundColor(getSNIContext(), 0, false);
	}

	/**
	 * Gets the drawing color.
	 * <p>
	 * The color is expressed in the format: 0xRRGGBB, as in 0xFF0000 for Red and 0x00FF00 for
	 * green. Note that the alpha channel is ignored and cannot be read.
	 * 
	 * @return the drawing color.
	 */
	public int getColor () {
		// Alpha is masked off, so only 0xRRGGBB is returned.
		return getMetadata().getForegroundColor() & 0x00ffffff;
	}

	/**
	 * Gets the background color for the text drawing operations.
	 * 
	 * @return the background color.
	 * @see #setBackgroundColor(int)
	 * @see #hasBackgroundColor()
	 */
	public int getBackgroundColor () {
		return getMetadata().getBackgroundColor();
	}

	/**
	 * Returns true if this display has a background color for text drawing operations.
	 * 
	 * @see #getBackgroundColor()
	 * 
	 * @return <code>true</code> if this display has a background color.
	 */
	public boolean hasBackgroundColor () {
		return getMetadata().hasBackgroundColor();
	}

	/**
	 * Sets the clip rectangle.
	 * <p>
	 * This method sets the clipping area by intersecting the current clip with the specified
	 * rectangle, given relative to the current translation.
	 * 
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @param width
	 *            the width in pixels.
	 * @param height
	 *            the height in pixels.
	 * @see #resetClip(int, int, int, int)
	 */
	public void setClip (int x, int y, int width, int height) {
		// Translation is added so the native side gets absolute coordinates. The new clip is
		// intersected with the current one.
		NSystemDisplay.setSubClip(getSNIContext(), x + this.translateX, y + this.translateY, width, height);
		// Must run after the native call, which is what changes the clip held in desc.
		updateJavaClip();
	}

	/**
	 * Resets the clip rectangle.
	 * <p>
	 * This method sets the clipping area to the specified rectangle, given relative to the current
	 * translation. The previous clipping area is not taken into account.
	 * 
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @param width
	 *            the width in pixels.
	 * @param height
	 *            the height in pixels.
	 * @see #setClip(int, int, int, int)
	 */
	public void resetClip (int x, int y, int width, int height) {
		NSystemDisplay.setClip(getSNIContext(), x + this.translateX, y + this.translateY, width, height);
		updateJavaClip();
	}

	/**
	 * Resets the clip of this display.
	 *
	 */
	public void resetClip () {
		NSystemDisplay.resetClip(getSNIContext());
		updateJavaClip();
	}

	/**
	 * Updates Java clip values from native ones.
	 */
	private void updateJavaClip() {
		// The clip is cached in absolute coordinates, and the getters subtract the translation at
		// read time, so a later translate needs no refresh. Example: absolute clip x 10 with
		// translation 4 gives getClipX 6.
		this.graphicalEngineClipX = this.desc.getClipX1();
		this.graphicalEngineClipY = this.desc.getClipY1();
		this.graphicalEngineClipWidth = this.desc.getClipWidth();
		this.graphicalEngineClipHeight = this.desc.getClipHeight();
	}

	/**
	 * Gets the clip rectangle x position, relative to the current translation.
	 * 
	 * @return the clip rectangle x position.
	 * @see #resetClip(int, int, int, int)
	 */
	public int getClipX () {
		return this.graphicalEngineClipX - this.translateX;
	}

	/**
	 * Gets the clip rectangle y position, relative to the current translation.
	 * 
	 * @return the clip rectangle y position.
	 * @see #resetClip(int, int, int, int)
	 */
	public int getClipY () {
		return this.graphicalEngineClipY - this.translateY;
	}

	/**
	 * Gets the clip rectangle width.
	 * 
	 * @return the clip rectangle width.
	 */
	public int getClipWidth () {
		return this.graphicalEngineClipWidth;
	}

	/**
	 * Gets the clip rectangle height.
	 * 
	 * @return the clip rectangle height.
	 */
	public int getClipHeight () {
		return this.graphicalEngineClipHeight;
	}

	// ---
	// Pixel related methods
	// ---

	/**
	 * Gets the color of a pixel at a specified location.
	 * 
	 * @param x
	 *            the x-coordinate of the pixel to be read.
	 * @param y
	 *            the y-coordinate of the pixel to be read.
	 * @return the pixel color.
	 * @throws IllegalArgumentException
	 *             Coordinates are outside of the display bounds.
	 */
	public int readPixel (int x, int y) {
		x += this.translateX;
		y += this.translateY;
		// Checked after translation, against the full surface size rather than the clip.
		if (x < 0 || y < 0 || x >= getMetadata().getWidth() || y >= getMetadata().getHeight()) {
			throw new IllegalArgumentException();
		}
		return NSystemDisplay.readPixel(getSNIContext(), x, y);
	}

	/**
	 * Gets the colors of a group of pixels of a rectangle.
	 *
	 * @param dest
	 *            The target buffer to copy colors in.
	 * @param offset
	 *            The start buffer dest offset.
	 * @param scanlength
	 *            Specifies the length of a row of pixels in the data array.
	 * @param x
	 *            The x-coordinate of the upper-left corner of the rectangular area.
	 * @param y
	 *            The y-coordinate of the upper-left corner of the rectangular area.
	 * @param width
	 *            The width of the rectangle.
	 * @param height
	 *            The height of the rectangle.
	 * @throws IllegalArgumentException
	 *             Coordinates are outside of the image bounds.
	 * @throws ArrayIndexOutOfBoundsException
	 *             The target array is too small.
	 */
	public void readPixels (int[] dest, int offset, int scanlength, int x, int y, int width, int height) {
		// Translation is applied before getARGB, whose checks are in absolute coordinates.
		getARGB(this.desc, dest, offset, scanlength, x + this.translateX, y + this.translateY, width, height);
	}

	/**
	 * Static so it works on any metadata, not just this context's.
	 */
	static void getARGB (SImageMetadata metadata, int[] dest, int offset, int scanlength, int x, int y, int width, int height) {
		// Check source array arguments.
		GeometryTools.checkScanBounds(dest.length, offset, scanlength, width, height);

		// Check source image arguments.
		if (x < 0 || y < 0 || x + width > metadata.getWidth() || y + height > metadata.getHeight()) {
			// The whole rectangle must lie inside the surface; a negative origin is rejected.
			throw new IllegalArgumentException();
		}

		NSystemDisplay.getARGB(metadata.getGraphicalEngineData(), dest, offset, scanlength, x, y, width, height);
	}

	/**
	 * Sets the maximum width to display texts. If the text length exceeds this value, the "..."
	 * sequence will be added at the end of the text.
	 * 
	 * @param ellipsis
	 *            The maximum text width to display.
	 * @throws IllegalArgumentException
	 *             <code>ellipsis</code> value is negative or 0.
	 */
	public void setEllipsisWidth (int ellipsis) {
		// Zero is reserved for "no ellipsis", as set by resetEllipsis, so only positive widths are
		// accepted.
		if (ellipsis <= 0) {
			throw new IllegalArgumentException();
		}
		getMetadata().setEllipsis((char) ellipsis);
	}

	/**
	 * Removes the maximum width to display texts.
	 * 
	 * @see #setEllipsisWidth(int)
	 */
	public void resetEllipsis () {
		getMetadata().setEllipsis((char) 0);
	}

	/**
	 * Gets the maximum width to display texts.
	 * 
	 * @return The maximum width to display texts or zero.
	 */
	public int getEllipsisWidth () {
		// Zero means no ellipsis.
		return getMetadata().getEllipsis();
	}

	/**
	 * Resets drawing parameters to its default value.
	 */
	public void resetDrawingParameters () {
		// Leaves translation and clip as they are; resetContext handles those.
		setColor(0);
		removeBackgroundColor();
		resetEllipsis();
	}

	/**
	 * Resets the translation and the clip.
	 *
	 */
	public final void resetContext() {
		resetTranslate();
		resetClip();
	}

	SImageMetadata getMetadata () {
		return this.desc;
	}

	/**
	 * Returns the SNI context associated with this graphics context.
	 *
	 * @return the native data
	 */
	public byte[] getSNIContext () {
		// The same buffer is passed to the native drawing calls, including font drawing.
		return getMetadata().getGraphicalEngineData();
	}
}
