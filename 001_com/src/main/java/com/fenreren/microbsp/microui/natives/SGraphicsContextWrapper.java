/*
 * Adapts a graphics context given as raw bytes to the MicroUI graphics context interface. map
 * first runs the superclass mapping, whose createMetadata call is overridden here so the stored
 * metadata is a Window, then hands that Window to the display system's preDraw. Colour, clip and
 * ellipsis queries each read the current Window through static helpers, and the in-clip tests
 * compare inclusive edges, so map must run before any other method.
 */
package com.fenreren.microbsp.microui.natives;

import com.fenreren.engine.memory.ImageHandle;

import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.DisplayHelper;
import com.fenreren.engine.Window;
import com.fenreren.engine.Bitmap;

import ej.microui.display.LLUIDisplay;
import ej.microui.display.LLUIPainter.MicroUIGraphicsContext;

public class SGraphicsContextWrapper extends SImageMetadataWrapper implements
		MicroUIGraphicsContext {

	/**
	 * The superclass call must come first, since it sets the metadata that getSGraphicsContext
	 * casts and returns.
	 */
	@Override
	public Window map(byte[] content) {
		super.map(content);
		Window gc = getSGraphicsContext();
		NSystemDisplay.getDisplaySystem().preDraw(gc);
		return gc;
	}

	/**
	 * Called from the superclass map; this override makes the stored metadata a graphics context,
	 * which the Window cast relies on.
	 */
	@Override
	Bitmap createMetadata(ImageHandle handle) {
		return GraphicsEngine.getSGraphicsContext(handle);
	}

	public Window getSGraphicsContext() {
		return (Window) getSImageMetadata();
	}

	@Override
	public int getMicroUIColor() {
		return Window.getIndex(getSGraphicsContext());
	}

	@Override
	public int getRenderingColor() {
		return LLUIDisplay.Instance.convertARGBColorToColorToDraw(getMicroUIColor());
	}

	@Override
	public int getClipX1() {
		return Window.getLeftEdge(getSGraphicsContext());
	}

	@Override
	public int getClipX2() {
		return Window.getRightEdge(getSGraphicsContext());
	}

	@Override
	public int getClipY1() {
		return Window.getTopEdge(getSGraphicsContext());
	}

	@Override
	public int getClipY2() {
		return Window.getBottomEdge(getSGraphicsContext());
	}

	@Override
	public void configureClip(boolean state) {
		DisplayHelper.setVisible(getSGraphicsContext(), state);
	}

	@Override
	public boolean isClipEnabled() {
		return DisplayHelper.isVisible(getSGraphicsContext());
	}

	/**
	 * Width and height become inclusive end coordinates: x 10 with width 5 covers 10 to 14, so it
	 * fits a clip of 0 to 14 but not 0 to 13.
	 */
	@Override
	public boolean isRegionInClip(int x, int y, int width, int height) {
		return (isRangeInside(getClipX1(), getClipX2(), x, x + width - 1) && isRangeInside(
				getClipY1(), getClipY2(), y, y + height - 1));
	}

	@Override
	public boolean isRectangleInClip(int x1, int y1, int x2, int y2) {
		return (isRangeInside(getClipX1(), getClipX2(), x1, x2) && isRangeInside(
				getClipY1(), getClipY2(), y1, y2));
	}

	@Override
	public boolean isHorizontalLineInClip(int x1, int x2, int y) {
		return (isRangeInside(getClipX1(), getClipX2(), x1, x2) && isInRange(
				getClipY1(), getClipY2(), y));
	}

	@Override
	public boolean isVerticalLineInClip(int y1, int y2, int x) {
		return (isInRange(getClipX1(), getClipX2(), x) && isRangeInside(
				getClipY1(), getClipY2(), y1, y2));
	}

	@Override
	public boolean isPointInClip(int x, int y) {
		return (isInRange(getClipX1(), getClipX2(), x) && isInRange(
				getClipY1(), getClipY2(), y));
	}

	@Override
	public int getEllipsisWidth() {
		return DisplayHelper.getLimit(getSGraphicsContext());
	}

	/**
	 * Both bounds are inclusive, matching the clip edges.
	 */
	private static boolean isRangeInside(int lower, int upper, int innerLower,
			int innerUpper) {
		return innerLower >= lower && innerUpper <= upper;
	}

	private static boolean isInRange(int lower, int upper, int pos) {
		return pos >= lower && pos <= upper;
	}

	@Override
	public boolean requestDrawing() {
		return !isClosed();
	}

	/**
	 * Returns false without touching the flush limits when the image is not bound to the display,
	 * because && stops at isLCD.
	 */
	@Override
	public boolean setDrawingLimits(int x1, int y1, int x2, int y2) {
		// only the vertical limits are passed on as flush limits
		return isLCD()
				&& (DisplaySystemWrapper.getDisplaySystem()
				.checkClipAndSetFlushLimits(getSGraphicsContext(), y1, y2));
	}

}
