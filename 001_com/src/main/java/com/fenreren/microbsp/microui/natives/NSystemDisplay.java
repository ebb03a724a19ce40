package com.fenreren.microbsp.microui.natives;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.Memory;
import com.fenreren.engine.memory.ContentDecoder;

import com.fenreren.engine.Bitmap;
import com.fenreren.engine.BorderStyles;
import com.fenreren.engine.PixelUtil;
import com.fenreren.engine.Window;
import com.fenreren.backend.BackendInitializer;
import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;
import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.fenreren.microbsp.microui.Properties;
import com.fenreren.microbsp.microui.Startup;

import ej.drawing.LLDWPainter;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.LLUIPainter;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Display and drawing natives backed by the front panel display.
 */
public class NSystemDisplay implements BorderStyles {
	
	public static final int IMAGE_INTERNAL = -1;

	/**
	 * In endOfFlushEvent, 0 means no pending event.
	 */
	static final int defaultFlag = 0;
	/**
	 * -1 marks "no font", both as a fontIndex argument and in the first position of a font
	 * structure.
	 */
	private static final int noneId = -1;
	private static final int defaultValue = 0;

	/**
	 * Both maps use autoboxed int keys. fonts maps a font id to its wrapped font data, and
	 * resourceContents maps a bitmap id to the raw content kept for it. All these fields are set
	 * by the first initAndGetNextGraphicsContextId.
	 */
	private static HashMap fonts;
	private static HashMap resourceContents;
	private static int fontCounter;
	private static DisplaySystemWrapper.SoftwareDrawer softwareDrawer;
	private static SImageMetadataWrapper imageMetadataWrapper;
	private static SGraphicsContextWrapper graphicsContextWrapper;
	private static LcdDisplayExtended displaySystem;
	private static int endOfFlushEvent;
	
	/**
	 * Initializes the display system on first call and initializes the given graphics context.
	 *
	 * @param sgraphicsContext - native handle used to pass a <code>Window</code> structure.
	 * @param sizeOfGC - size of the graphics context
	 * @return the value returned by the display initialization.
	 */
	public static int initAndGetNextGraphicsContextId(byte[] sgraphicsContext, int sizeOfGC) {
		// displaySystem is assigned last. If any step before it throws, the next call runs the
		// whole initialization again, with new wrappers and empty maps. Later calls skip this
		// block and only initialize the given context.
		if (getDisplaySystem() == null) {
			imageMetadataWrapper = new SImageMetadataWrapper();
			graphicsContextWrapper = new SGraphicsContextWrapper();

			// Font ids are the keys of fonts. The counter only grows, so a closed id is never
			// handed out again.
			fonts = new HashMap(10);
			resourceContents = new HashMap(10);
			
			// first registered font gets id 0
			fontCounter = -1;
			
			endOfFlushEvent = 0;
			
			softwareDrawer = new DisplaySystemWrapper.SoftwareDrawer();
			// The same drawer serves both the MicroUI painter and the drawing painter.
			LLUIPainter.setDrawer(softwareDrawer);
			LLDWPainter.setDrawer(softwareDrawer);
			
			Startup.initialize();
			BackendInitializer.initialize();
			
			displaySystem = createDisplaySystem();
		}

		// The flush after the display system call writes the mapped Window back into
		// sgraphicsContext, so the context the call set up reaches the caller. Every method here
		// keeps this map, call, flush order.
		Window sContext = graphicsContextWrapper.map(sgraphicsContext);
		int res = getDisplaySystem().initialize(sContext, sizeOfGC);
		graphicsContextWrapper.flush();
		
		return res;
	}

	/**
	 * Trace groups are not supported.
	 *
	 * @param traceGroupID
	 *            unused.
	 * @param debugLevel
	 *            unused.
	 * @return always 0
	 */
	public static int setTraceGroupID(int traceGroupID, int debugLevel) {
		// Always 0; both arguments are ignored.
		return 0;
	}

	private static LcdDisplayExtended createDisplaySystem() {
		boolean isBigEndian = true;
		boolean defineEndianness = false;
		// "big" and "little" match in any letter case. A missing property makes toLowerCase throw,
		// which the catch absorbs. A missing value and an unknown value therefore both end in the
		// RuntimeException below.
		String endianness = System.getProperty("arch.endianness");
		try {
			String lowerEndianness = endianness.toLowerCase();
			if (lowerEndianness.equals("big")) {
				isBigEndian = true;
				defineEndianness = true;
			} else if (lowerEndianness.equals("little")) {
				isBigEndian = false;
				defineEndianness = true;
			}
		} catch (Throwable t) {
		}

		if (!defineEndianness) {
			throw new RuntimeException("Invalid architecture endianness: ${arch.endianness} = '"
					+ endianness + "'");
		}
		
		// Any exception from building the front panel display comes out as an
		// IllegalStateException with a fixed message.
		try {
			return new LcdDisplayExtended(isBigEndian);
		} catch (Exception e) {
			throw new java.lang.IllegalStateException("Front panel initialization error: invalid front panel XML or missing a widget MicroUIDisplay (required by platform construction)");
		}
	}

	/**
	 * Returns the number of bits to encode a pixel value.
	 *
	 * @return the number of bits to encode a pixel value for this implementation.
	 */
	public static int getNbBitsPerPixel() {

		synchronized (getDisplayLock()) {
			return getDisplaySystem().getNbBitsPerPixel();
		}
	}

	/**
	 * Returns whether the display uses colors.
	 *
	 * @return <code>true</code> if the display draws using colors.
	 */
	public static boolean isColor() {
		synchronized (getDisplayLock()) {
			return getDisplaySystem().isColor();
		}
	}

	/**
	 * Returns the number of colors supported by this implementation.
	 *
	 * @return the number of colors supported by this implementation
	 */
	public static int getNumberOfColors() {
		synchronized (getDisplayLock()) {
			return getDisplaySystem().getNumberOfColors();
		}
	}

	/**
	 * Returns whether this implementation uses double buffering.
	 *
	 * @return <code>true</code> if the display is double buffered.
	 */
	public static boolean isDoubleBuffered() {
		synchronized (getDisplayLock()) {
			return getDisplaySystem().isDoubleBuffered();
		}
	}

	/**
	 * Returns whether the display supports back-light control.
	 *
	 * @return <code>true</code> if the display supports back-light control.
	 */
	public static boolean hasBacklight() {
		synchronized (getDisplayLock()) {
			return getDisplaySystem().hasBacklight();
		}
	}

	/**
	 * Sets the supplied contrast for the display.
	 *
	 * @param contrast
	 *            the new contrast.
	 */
	public static void setContrast(int contrast) {
		synchronized(getDisplayLock()) {
			getDisplaySystem().setContrast(contrast);
		}
	}

	/**
	 * Returns the contrast of the display.
	 *
	 * @return the contrast of the display.
	 */
	public static int getContrast() {
		synchronized(getDisplayLock()) {
			return getDisplaySystem().getContrast();
		}
	}

	/**
	 * Sets the back-light intensity of the display.
	 *
	 * @param level
	 *            the new back-light intensity.
	 */
	public static void setBacklight(int level) {
		synchronized(getDisplayLock()) {
			getDisplaySystem().setBacklight(level);
		}
	}

	/**
	 * Returns the back-light intensity of the display.
	 *
	 * @return the back-light intensity of the display.
	 */
	public static int getBacklight() {
		synchronized(getDisplayLock()) {
			return getDisplaySystem().getBacklight();
		}
	}
	
	/**
	 * Links an <code>Bitmap</code> with the image information.
	 *
	 * @param sImageMetadata
	 *            the <code>Bitmap</code> structure.
	 * @param imageHandle
	 *            the image handle.
	 * @param doNotLinkIfOffScreenOrScreenHandle
	 *            passed to the display system.
	 */
	public static void linkImage(byte[] sImageMetadata, int imageHandle, boolean doNotLinkIfOffScreenOrScreenHandle) {
		synchronized(getDisplayLock()) {
			Bitmap bitmap = imageMetadataWrapper.map(sImageMetadata);
			getDisplaySystem().platformLinkImage(bitmap, imageHandle, doNotLinkIfOffScreenOrScreenHandle);
			imageMetadataWrapper.flush();
		}
	}

	/**
	 * Allocates a new off-screen.
	 *
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 * @param sgraphicsContext
	 *            updated struct for the result (the created context).
	 * @return the error code returned by the display system.
	 */
	public static int openOffScreen(int width, int height, byte[] sgraphicsContext) {
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			int res = getDisplaySystem().openOffScreen(width, height, 1, 0, sContext);
			graphicsContextWrapper.flush();
			return res;
		}
	}


	/**
	 * Closes the off-screen and releases the resource content loaded for it, if any.
	 *
	 * @param sContext
	 *            handle to offscreen.
	 */
	public static void closeOffScreen(byte[] sContext) {
		synchronized(getDisplayLock()) {
			Window c = graphicsContextWrapper.map(sContext);
			// An empty context returns before anything is removed, so any content kept for it
			// stays in the map.
			if (Window.isEmpty(c)) {
				return;
			}
			
			// The entry is removed before the close, so each kept content is released at most
			// once. It is released only after closeOffScreen, so the raw content stays wrapped
			// while the display system closes the off-screen. Off-screens with no kept content
			// give null here.
			byte[] resource = (byte[]) resourceContents.remove(Bitmap.getId(c));

			getDisplaySystem().closeOffScreen(c);

			if (resource != null) {
				ContentDecoder.release(resource);
			}
		}
	}

	/**
	 * Flushes the screen, then posts the pending end of flush event, if any.
	 *
	 * @param sctxBackBuffer
	 *            handle to the backbuffer Window.
	 * @param hardFlush
	 *            passed to the display system flush.
	 */
	public static void flushScreen(byte[] sctxBackBuffer, boolean hardFlush) {
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sctxBackBuffer);
			getDisplaySystem().flush(sContext, hardFlush);
			graphicsContextWrapper.flush();

			// At most one end-of-flush event is pending, and 0 means none. A later
			// addEndOfFlushEvent replaces an earlier one. The event is posted after the flush and
			// then cleared, so it goes out once.
			int fEoF = endOfFlushEvent;
			if (defaultFlag != fEoF) {
				DisplaySystemWrapper.getEventQueue().enqueudEvent(fEoF);
				endOfFlushEvent = 0;
			}
		}
	}

	/**
	 * Wait until the backbuffer is no more in use (always return immediately as flush is synchronous).
	 *
	 * @param sgraphicsContext
	 *            SGraphicContext, not used.
	 */
	public static void waitFlush(byte[] sgraphicsContext) {
	}
	
	/**
	 * Registers an event to enqueue once the next 'flushScreen' is done.
	 * 
	 * @param endOfFlushEvent
	 *            the event to enqueue.
	 */
	public static void addEndOfFlushEvent(int endOfFlushEvent) {
		// Passing 0 registers nothing, since flushScreen treats 0 as no event.
		NSystemDisplay.endOfFlushEvent = endOfFlushEvent;
	}

	/**
	 * Draws a thick faded point.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param xc
	 *            Center x.
	 * @param yc
	 *            Center y.
	 * @param thickness
	 *            The thickness.
	 * @param fade
	 *            passed to the painter.
	 */
	public static void drawThickFadedPoint(byte[] sgraphicsContext, int xc, int yc, int thickness, int fade) {
		LLDWPainter.drawThickFadedPoint(sgraphicsContext, xc, yc, thickness, fade);
	}

	/**
	 * Draws a thick faded line.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param x1
	 *            Start x.
	 * @param y1
	 *            Start y.
	 * @param x2
	 *            End x.
	 * @param y2
	 *            End y.
	 * @param thickness
	 *            The thickness.
	 * @param fade
	 *            passed to the painter.
	 * @param startCap
	 *            passed to the painter.
	 * @param endCap
	 *            passed to the painter.
	 */
	public static void drawThickFadedLine(byte[] sgraphicsContext, int x1, int y1, int x2, int y2, int thickness,
			int fade, int startCap, int endCap) {
		LLDWPainter.drawThickFadedLine(sgraphicsContext, x1, y1, x2, y2, thickness, fade, startCap, endCap);
	}

	/**
	 * Draws a thick faded circle arc.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param xc
	 *            Center x.
	 * @param yc
	 *            Center y.
	 * @param circleRadius
	 *            The circle radius.
	 * @param circleStart
	 *            Start of the arc.
	 * @param circleEnd
	 *            End of the arc.
	 * @param thickness
	 *            The thickness.
	 * @param fade
	 *            passed to the painter.
	 * @param startCap
	 *            passed to the painter.
	 * @param endCap
	 *            passed to the painter.
	 */
	public static void drawThickFadedCircleArc(byte[] sgraphicsContext, int xc, int yc, int circleRadius,
		float circleStart, float circleEnd, int thickness, int fade, int startCap, int endCap) {
		LLDWPainter.drawThickFadedCircleArc(sgraphicsContext, xc, yc, circleRadius, circleStart, circleEnd, thickness,
			fade, startCap, endCap);
	}

	/**
	 * Draws a thick faded ellipse.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param xc
	 *            passed to the painter.
	 * @param yc
	 *            passed to the painter.
	 * @param width
	 *            Ellipse width.
	 * @param height
	 *            Ellipse height.
	 * @param thickness
	 *            The thickness.
	 * @param fade
	 *            passed to the painter.
	 */
	public static void drawThickFadedEllipse(byte[] sgraphicsContext, int xc, int yc, int width, int height,
			int thickness, int fade) {
		synchronized(getDisplayLock()) {
			LLDWPainter.drawThickFadedEllipse(sgraphicsContext, xc, yc, width, height, thickness, fade);
		}
	}

	/**
	 * Draws a thick faded circle.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param xc
	 *            passed to the painter.
	 * @param yc
	 *            passed to the painter.
	 * @param radius
	 *            The radius.
	 * @param thickness
	 *            The thickness.
	 * @param fade
	 *            passed to the painter.
	 */
	public static void drawThickFadedCircle(byte[] sgraphicsContext, int xc, int yc, int radius, int thickness,
			int fade) {
		synchronized(getDisplayLock()) {
			LLDWPainter.drawThickFadedCircle(sgraphicsContext, xc, yc, radius, thickness, fade);
		}
	}

	/**
	 * Draws a thick line.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param x1
	 *            Start x.
	 * @param y1
	 *            Start y.
	 * @param x2
	 *            End x.
	 * @param y2
	 *            End y.
	 * @param thickness
	 *            The thickness.
	 */
	public static void drawThickLine(byte[] sgraphicsContext, int x1, int y1, int x2, int y2, int thickness) {
		LLDWPainter.drawThickLine(sgraphicsContext, x1, y1, x2, y2, thickness);
	}

	/**
	 * Draws a thick circle arc.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param xc
	 *            Center x.
	 * @param yc
	 *            Center y.
	 * @param circle_radius
	 *            The circle radius.
	 * @param circle_start
	 *            Start of the arc.
	 * @param circle_stop
	 *            End of the arc.
	 * @param thickness
	 *            The thickness.
	 */
	public static void drawThickCircleArc(byte[] sgraphicsContext, int xc, int yc, int circle_radius,
			float circle_start, float circle_stop, int thickness) {
		LLDWPainter.drawThickCircleArc(sgraphicsContext, xc, yc, circle_radius, circle_start, circle_stop, thickness);
	}

	/**
	 * Draws a thick circle.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param xc
	 *            passed to the painter.
	 * @param yc
	 *            passed to the painter.
	 * @param radius
	 *            The radius.
	 * @param thickness
	 *            The thickness.
	 */
	public static void drawThickCircle(byte[] sgraphicsContext, int xc, int yc, int radius, int thickness) {
		synchronized(getDisplayLock()) {
			LLDWPainter.drawThickCircle(sgraphicsContext, xc, yc, radius, thickness);
		}
	}

	/**
	 * Draws a thick ellipse.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param xc
	 *            passed to the painter.
	 * @param yc
	 *            passed to the painter.
	 * @param width
	 *            passed to the painter.
	 * @param height
	 *            passed to the painter.
	 * @param thickness
	 *            The thickness.
	 */
	public static void drawThickEllipse(byte[] sgraphicsContext, int xc, int yc, int width, int height,
		int thickness) {
		synchronized(getDisplayLock()) {
			LLDWPainter.drawThickEllipse(sgraphicsContext, xc, yc, width, height, thickness);
		}
	}

	/**
	 * Displays a character array using the specified font.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param fontIndex
	 *            Index of the registered font.
	 * @param x
	 *            X position.
	 * @param y
	 *            Y position.
	 * @param data
	 *            Character array to display.
	 * @param offset
	 *            Offset of the first character.
	 * @param length
	 *            Number of characters to display.
	 * @param style
	 *            passed to the display system.
	 * @param cacheHint_NOT_USED
	 *            Unused.
	 * @param images_NOT_USED
	 *            unused.
	 * @return -6 if the font index is -1, 0 if the context is empty, the result of the display system otherwise.
	 */
	public static int drawChars(byte[] sgraphicsContext, int fontIndex, int x, int y, char[] data, int offset,
		int length, int style, int[] cacheHint_NOT_USED, byte[] images_NOT_USED) {
		if (fontIndex == noneId) {
			return -6;
		}

		ImageHandle font = (ImageHandle) fonts.get(fontIndex);
		
		HIL.getInstance().refreshContent(data, offset, length);
		ImageHandle handle = ContentDecoder.wrap(data);
		int base = handle.getBase();
		// Each char takes two bytes, so the first character sits at base + offset * 2, and the
		// handle ends at the last byte of the last character, inclusive. With base 1000, offset 3
		// and length 4, the range is 1006 to 1013.
		int charsAddr = base + offset * 2;
		
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			// An empty context returns 0 without flushing the context but still releases the
			// chars.
			if (Window.isEmpty(sContext)) {
				ContentDecoder.release(data);
				return 0;
			}
			int res = getDisplaySystem().drawString(sContext, font, x, y,
				new ImageHandle(charsAddr, charsAddr + length * 2 - 1, handle), length, style, null, null);
			graphicsContextWrapper.flush();
			ContentDecoder.release(data);
			return res;
		}
	}

	/**
	 * Displays a deformed character array using the specified font.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param fontIndex
	 *            Index of the registered font.
	 * @param x
	 *            X position.
	 * @param y
	 *            Y position.
	 * @param data
	 *            Character array to display.
	 * @param offset
	 *            Offset of the first character.
	 * @param length
	 *            Number of characters to display.
	 * @param style
	 *            passed to the display system.
	 * @param scalex
	 *            horizontal factor.
	 * @param scaley
	 *            vertical factor.
	 * @param cacheHint_NOT_USED
	 *            Unused.
	 * @param images
	 *            unused.
	 * @return -6 if the font index is -1, 0 if the context is empty, the result of the display system otherwise.
	 */
	public static int drawDeformedChars(byte[] sgraphicsContext, int fontIndex, int x, int y, char[] data, int offset,
		int length, int style, float scalex, float scaley, int[] cacheHint_NOT_USED, byte[] images) {
		if (fontIndex == noneId) {
			return -6;
		}

		ImageHandle font = (ImageHandle) fonts.get(fontIndex);
		
		HIL.getInstance().refreshContent(data, offset, length);
		ImageHandle handle = ContentDecoder.wrap(data);
		int base = handle.getBase();
		// Same addressing as drawChars: chars take two bytes each and the end address is
		// inclusive, so offset 1 and length 2 from base 200 cover 202 to 205.
		int charsAddr = base + offset * 2;
		
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			if (Window.isEmpty(sContext)) {
				ContentDecoder.release(data);
				return 0;
			}
			int res = getDisplaySystem().drawDeformedString(sContext, font, x, y,
				new ImageHandle(charsAddr, charsAddr + length * 2 - 1, handle), length, style, scalex, scaley, null, null);
			graphicsContextWrapper.flush();
			ContentDecoder.release(data);
			return res;
		}

	}

	/**
	 * Draws a flipped image.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param sImageMetadata
	 *            Metadata of the image to use.
	 */
	public static void drawFlippedImage(byte[] sgraphicsContext, byte[] sImageMetadata, int imageX, int imageY,
			int srcX, int srcY, int srcWidth, int srcHeight, int flip, int alpha) {
		LLDWPainter.drawFlippedImage(sgraphicsContext, sImageMetadata, imageX, imageY, srcX, srcY, srcWidth, srcHeight, flip, alpha);
	}

	/**
	 * Draws a rotated image with bilinear interpolation.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param sImageMetadata
	 *            Metadata of the image to use.
	 * @param rotation
	 *            The rotation.
	 */
	public static void drawRotatedImageBilinear(byte[] sgraphicsContext, byte[] sImageMetadata, int destXIn16,
		int destYIn16, int pivotXIn16, int pivotYIn16, float rotation, int alpha) {
		LLDWPainter.drawRotatedImageBilinear(sgraphicsContext, sImageMetadata, destXIn16, destYIn16, pivotXIn16,
			pivotYIn16, rotation, alpha);
	}

	/**
	 * Draws a rotated image with nearest neighbor interpolation.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param sImageMetadata
	 *            Metadata of the image to use.
	 * @param rotation
	 *            The rotation.
	 */
	public static void drawRotatedImageNearestNeighbor(byte[] sgraphicsContext, byte[] sImageMetadata, int destXIn16,
		int destYIn16, int pivotXIn16, int pivotYIn16, float rotation, int alpha) {
		LLDWPainter.drawRotatedImageNearestNeighbor(sgraphicsContext, sImageMetadata, destXIn16, destYIn16, pivotXIn16,
			pivotYIn16, rotation, alpha);
	}

	/**
	 * Draws a rotated character with bilinear interpolation.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param fontIndex
	 *            Font structure holding the registered font index.
	 * @param character
	 *            Character to display.
	 * @param rotation
	 *            The rotation.
	 * @param cacheHint_NOT_USED
	 *            Unused.
	 */
	public static int drawCharWithRotationBil(byte[] sgraphicsContext, byte[] fontIndex, int character, int destXIn16,
			int destYIn16, int pivotXIn16, int pivotYIn16, float rotation, int alpha, byte[] cacheHint_NOT_USED) {
		return drawCharWithRotation(fontIndex, character, destXIn16, destYIn16, sgraphicsContext, pivotXIn16,
				pivotYIn16, rotation, alpha, false);
	}

	/**
	 * Draws a rotated character with nearest neighbor interpolation.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param fontIndex
	 *            Font structure holding the registered font index.
	 * @param character
	 *            Character to display.
	 * @param rotation
	 *            The rotation.
	 * @param cacheHint_NOT_USED
	 *            Unused.
	 */
	public static int drawCharWithRotationNN(byte[] sgraphicsContext, byte[] fontIndex, int character, int destXIn16,
			int destYIn16, int pivotXIn16, int pivotYIn16, float rotation, int alpha, byte[] cacheHint_NOT_USED) {
		return drawCharWithRotation(fontIndex, character, destXIn16, destYIn16, sgraphicsContext, pivotXIn16,
				pivotYIn16, rotation, alpha, true);
	}

	/**
	 * @return -6 if no font is registered in the font structure, 0 if the alpha is not positive or the
	 *         context is empty, the result of the display system otherwise.
	 */
	private static int drawCharWithRotation(byte[] fontIndex, int character, int destXIn16,
			int destYIn16, byte[] sgraphicsContext, int pivotXIn16, int pivotYIn16, float rotation, int alpha,
			boolean nearestNeighbor) {
		synchronized(getDisplayLock()) {
			refreshContent(fontIndex);
			ImageHandle handle = ContentDecoder.wrap(fontIndex);
			// The font structure's first position holds the id written by loadFont, and -1 there
			// means no font. The array is released before any check, so the early returns need no
			// release. The -6 check comes first, so a missing font is reported even when alpha is
			// zero.
			int lookupId = handle.lookupId(handle.getBase() + 0);
			ContentDecoder.release(fontIndex);
			if (lookupId == noneId) {
				return -6;
			}
			// A non-positive alpha draws nothing and reports 0, the same value an empty context
			// gives.
			if (alpha <= 0) {
				return 0;
			}
	
			ImageHandle font = (ImageHandle) fonts.get(lookupId);
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			if (Window.isEmpty(sContext)) {
				return 0;
			}
			int res =  getDisplaySystem().drawCharWithRotation(font, (char) character, destXIn16, destYIn16,
				sContext, pivotXIn16, pivotYIn16, rotation, alpha, nearestNeighbor, false, null);
			graphicsContextWrapper.flush();
			return res;
		}
	}

	/**
	 * Draws a polygon.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param sPolygonDefinition
	 * 			  Polygon to draw
	 * @param numberOfPointsIn16
	 *            passed to the display system.
	 */
	public static void drawPolygon(byte[] sgraphicsContext, int[] sPolygonDefinition, int numberOfPointsIn16) {
		refreshContent(sPolygonDefinition);
		// The array is refreshed before wrapping so the wrapped copy holds the current points. It
		// is released on both the empty path and the normal path.
		ImageHandle sPolygonDefinitionHandle = ContentDecoder.wrap(sPolygonDefinition);
		
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			if (Window.isEmpty(sContext)) {
				ContentDecoder.release(sPolygonDefinition);
				return;
			}
			getDisplaySystem().drawPolygon(sContext, sPolygonDefinitionHandle, numberOfPointsIn16);
			graphicsContextWrapper.flush();
		}
		ContentDecoder.release(sPolygonDefinition);
	}

	/**
	 * Fills a polygon.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param sPolygonDefinition
	 * 			  Polygon to fill.
	 * @param numberOfPointsIn16
	 *            passed to the display system.
	 * @param sGradient
	 *            Metadata of the gradient.
	 */
	public static void fillPolygon(byte[] sgraphicsContext, int[] sPolygonDefinition, int numberOfPointsIn16, byte[] sGradient) {
		refreshContent(sPolygonDefinition);
		ImageHandle sGradientHandle= ContentDecoder.wrap(sGradient);
		ImageHandle sPolygonDefinitionHandle = ContentDecoder.wrap(sPolygonDefinition);
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			if (Window.isEmpty(sContext)) {
				ContentDecoder.release(sPolygonDefinition);
				ContentDecoder.release(sGradient);
				return;
			}
			getDisplaySystem().fillPolygon(sContext, sPolygonDefinitionHandle, numberOfPointsIn16, sGradientHandle);
			graphicsContextWrapper.flush();
		}
		ContentDecoder.release(sPolygonDefinition);
		ContentDecoder.release(sGradient);
	}

	/**
	 * Draws a deformed image.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param sImageMetadata
	 *            Metadata of the image to use.
	 * @param sDeformationTable
	 *            the deformation table.
	 * @param texturing
	 *            passed to the display system.
	 */
	public static void drawDeformedImage(byte[] sgraphicsContext, byte[] sImageMetadata, int[] sDeformationTable, byte[] texturing) {
		HIL.getInstance().refreshContent(sDeformationTable);
		
		ImageHandle sDeformationTableHandle = ContentDecoder.wrap(sDeformationTable);
		ImageHandle texturingHandle = ContentDecoder.wrap(texturing);

		synchronized(getDisplayLock()) {
			Bitmap bitmap = imageMetadataWrapper.map(sImageMetadata);
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			// An empty image or an empty context skips the draw, and both arrays are still
			// released.
			if (Window.isEmpty(bitmap) || Window.isEmpty(sContext)) {
				ContentDecoder.release(sDeformationTable);
				ContentDecoder.release(texturing);
				return;
			}
	
			getDisplaySystem().drawDeformedImage(sContext, bitmap, sDeformationTableHandle, texturingHandle);
			imageMetadataWrapper.flush();
			graphicsContextWrapper.flush();
		}
		ContentDecoder.release(sDeformationTable);
		ContentDecoder.release(texturing);
	}

	/**
	 * Draws a scaled image with nearest neighbor interpolation.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param sImageMetadata
	 *            Metadata of the image to use.
	 */
	public static void drawScaledImageNearestNeighbor(byte[] sgraphicsContext, byte[] sImageMetadata, int destXIn16,
			int destYIn16, float scaleX, float scaleY, int alpha) {
		LLDWPainter.drawScaledImageNearestNeighbor(sgraphicsContext, sImageMetadata, destXIn16, destYIn16, scaleX, scaleY, alpha);
	}

	/**
	 * Draws a scaled image with bilinear interpolation.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param sImageMetadata
	 *            Metadata of the image to use.
	 */
	public static void drawScaledImageBilinear(byte[] sgraphicsContext, byte[] sImageMetadata, int destXIn16,
			int destYIn16, float scaleX, float scaleY, int alpha) {
		LLDWPainter.drawScaledImageBilinear(sgraphicsContext, sImageMetadata, destXIn16, destYIn16, scaleX, scaleY, alpha);
	}

	/**
	 * Gets the color of a pixel.
	 *
	 * @param sImageMetadata
	 *            Metadata of the image.
	 * @param x
	 *            Position.
	 * @param y
	 *            Position.
	 * @return The color as encoded by this implementation, 0 if the image is empty.
	 */
	public static int readPixel(byte[] sImageMetadata, int x, int y) {
		synchronized(getDisplayLock()) {
			Bitmap bitmap = imageMetadataWrapper.map(sImageMetadata);
			// An empty image reads as 0, which is also a possible pixel value.
			if (Window.isEmpty(bitmap)) {
				return 0;
			}
			int res = getDisplaySystem().readPixel(bitmap, x, y);
			imageMetadataWrapper.flush();
			return res;
		}
	}

	/**
	 * Copies the pixel colors of a rectangle into an array.
	 *
	 * @param sImageMetadata
	 *            Graphics context handle
	 * @param rgbData
	 *            Destination array
	 */
	public static void getARGB(byte[] sImageMetadata, int[] rgbData, int offset, int x, int y, int width, int height,
			int scanlen) {
		ImageHandle rgbDataHandle = ContentDecoder.wrap(rgbData);
		
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sImageMetadata);
			if (Window.isEmpty(sContext)) {
				ContentDecoder.release(rgbData);
				return;
			}
			getDisplaySystem().getARGB(sContext, rgbDataHandle.getBase(), offset, x, y, width, height, scanlen);
			graphicsContextWrapper.flush();
		}
		// This runs only for a non-empty context, after the display system has written the pixels,
		// so the flush carries them. The early return only releases the array.
		HIL.getInstance().flushContent(rgbData);
		ContentDecoder.release(rgbData);
	}

	/**
	 * Gets the display color value of a color.
	 *
	 * @param color
	 *            Standard RGB
	 * @return Display color.
	 */
	public static int getDisplayColor(int color) {
		synchronized(getDisplayLock()) {
			return getDisplaySystem().getDisplayColor(color);
		}
	}

	/**
	 * Resets the clip of the surface.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 */
	public static void resetClip(byte[] sgraphicsContext) {
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			if (Window.isEmpty(sContext)) {
				return;
			}
			Window.setFullSize(sContext);
			graphicsContextWrapper.flush();
		}
	}

	/**
	 * Sets the clip rectangle of the surface.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param clipX
	 *            Clip x.
	 * @param clipY
	 *            Clip y.
	 * @param clipW
	 *            Clip width.
	 * @param clipH
	 *            Clip height.
	 */
	public static void setClip(byte[] sgraphicsContext, int clipX, int clipY, int clipW, int clipH) {
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			if (Window.isEmpty(sContext)) {
				return;
			}
			Window.clipToBitmap(sContext, clipX, clipY, clipW, clipH);
			graphicsContextWrapper.flush();
		}
	}

	/**
	 * Same flow as setClip, but the rectangle goes to Window.clipToWindow. An empty context is
	 * left unchanged.
	 */
	public static void setSubClip(byte[] sgraphicsContext, int clipX, int clipY, int clipW, int clipH) {
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			if (Window.isEmpty(sContext)) {
				return;
			}
			Window.clipToWindow(sContext, clipX, clipY, clipW, clipH);
			graphicsContextWrapper.flush();
		}
	}

	/**
	 * Sets the background color of the surface.
	 *
	 * @param sgraphicsContext
	 *            Surface handle.
	 * @param color
	 *            the background color.
	 * @param applyInRenderingsInstructions
	 *            passed to the graphics context.
	 */
	public static void setBackgroundColor(byte[] sgraphicsContext, int color, boolean applyInRenderingsInstructions) {
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			if (Window.isEmpty(sContext)) {
				return;
			}
			Window.setWrapMode(sContext, color, applyInRenderingsInstructions);
			graphicsContextWrapper.flush();
		}
	}

	/**
	 * Loads an image from a byte array: first as a raw image, then decoded if the raw format is not supported.
	 *
	 * @param data
	 *            byte array containing the image.
	 * @param offset
	 *            start offset in the array.
	 * @param length
	 *            length in the array.
	 * @param resourceType
	 *            passed to the display system.
	 * @param sgraphicsContext
	 *            the graphics context to initialize.
	 * @return the result of the display system.
	 */
	public static int loadImageFromBytes(byte[] data, int offset, int length, int resourceType, byte[] sgraphicsContext) {
		HIL.getInstance().refreshContent(data, offset, length);

		ImageHandle handle = ContentDecoder.wrap(data);
		int base = handle.getBase();
		// These are bytes, so nothing is scaled and the end is start + length. With base 500,
		// offset 10 and length 20, the handle spans 510 to 530.
		int start = base + offset;
		int end = start + length;
		
		ImageHandle contentHandle = new ImageHandle(start, end, Memory.getSystemMemory());
		
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sgraphicsContext);
			
			int res;
			// The raw loader returns -3 when the bytes are not a raw image, and only then are they
			// decoded. Any other result, errors included, is returned as is. The array is released
			// on both paths.
			if ((res = getDisplaySystem().loadRAWImage(contentHandle, length, false, true, resourceType, sContext)) != -3) {
				graphicsContextWrapper.flush();
				ContentDecoder.release(data);
				return res;
			}
		
			// Raw format not supported: decode the image
			res = getDisplaySystem().loadImage(contentHandle, length, resourceType, sContext);
			graphicsContextWrapper.flush();
			ContentDecoder.release(data);
			
			return res;
		}
	}

	/**
	 * Loads an image from a resource path.
	 *
	 * @param path
	 *            path of the resource.
	 * @param length
	 *            number of bytes of the path.
	 * @param decodeImage
	 *            whether the image is decoded or loaded as a raw image.
	 * @param requestDirectCode_NOT_USED
	 *            unused.
	 * @param direct_NOT_USED
	 *            unused.
	 * @param resourceType
	 *            passed to the display system.
	 * @param sgraphicsContext
	 *            the graphics context to initialize.
	 * @return -4 if the resource is not found, 0 if the graphics context is <code>null</code>,
	 *         the result of the display system otherwise.
	 */
	public static int loadImageFromPath(byte[] path, int length, boolean decodeImage, boolean requestDirectCode_NOT_USED, boolean direct_NOT_USED, int resourceType,
			byte[] sgraphicsContext) {
		HIL.getInstance().refreshContent(path, 0, length);
		// The path is built from the first length bytes using the platform default charset.
		String resource = new String(path, 0, length);
		
		byte[] content = HIL.getInstance().getResourceContent(resource);
		// A missing resource gives -4 even when the context is null. A null context with an
		// existing resource gives 0 and loads nothing.
		if (content == null) {
			return -4;
		}

		if (sgraphicsContext == null) {
			return 0;
		}
		
		// The decode path releases the content right after loading; only the raw path can keep it.
		if (decodeImage) {
			synchronized(getDisplayLock()) {
				Window sContext = graphicsContextWrapper.map(sgraphicsContext);
				int res = getDisplaySystem().loadImage(ContentDecoder.wrap(content), content.length, resourceType, sContext);
				graphicsContextWrapper.flush();
				ContentDecoder.release(content);
				return res;
			}
		} else {
			int contentSize = content.length;
			ImageHandle contentHandle = ContentDecoder.wrap(content);
			
			synchronized(getDisplayLock()) {
				Window sContext = graphicsContextWrapper.map(sgraphicsContext);
				int res = getDisplaySystem().loadRAWImage(contentHandle, contentSize, false, true, resourceType, sContext);
				graphicsContextWrapper.flush();
				// On failure the content is released at once. On success it stays wrapped, keyed
				// by the bitmap id, until closeOffScreen releases it.
				if (res < 0) {
					ContentDecoder.release(content);
				} else {
					// keep the content until the off-screen is closed
					resourceContents.put(Bitmap.getId(sContext), content);
				}
				return res;
			}
		}
	}

	/**
	 * Gets the path of the raw image of an image resource: the resource itself when it exists, else the raw image
	 * written beside it (same path, extension ".raw").
	 */
	public static String getRawImagePath(String path) {
		if (HIL.getInstance().getResourceContent(path) != null) {
			return path;
		}
		int dot = path.lastIndexOf('.');
		// This is reached only when the resource itself is absent. A dot counts only when it comes
		// after the last slash: "images/a.png" becomes "images/a.raw", "dir.v2/file" becomes
		// "dir.v2/file.raw", and "a" becomes "a.raw".
		return (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".raw";
	}

	/**
	 * Gets the path of an image in external memory: the simulator serves external resources from the class path
	 * too, under their own name.
	 */
	public static String getExternalImagePath(String path) {
		return path;
	}

	/**
	 * Throws the error of a failed image load.
	 *
	 * @param errorCode
	 *            the code returned by the load: -2 not enough memory, -3 invalid image, another negative code
	 *            another failure; 0 and above are no error.
	 * @param path
	 *            the image resource.
	 */
	public static void checkError(int errorCode, String path) {
		// -2 and -3 each have their own exception type. Any other negative code raises a
		// RuntimeException carrying the code, and 0 or above returns normally.
		if (errorCode == -2) {
			throw new OutOfMemoryError("Not enough memory to load the image " + path);
		} else if (errorCode == -3) {
			throw new IllegalArgumentException("Invalid image " + path);
		} else if (errorCode < 0) {
			throw new RuntimeException("Cannot load the image " + path + " (error " + errorCode + ")");
		}
	}

	/**
	 * Not supported.
	 *
	 * @throws RuntimeException always.
	 */
	public static int loadImageFromMIS(InputStream misStream, int reallocHint, int[] headerInfo,
			byte[] sgraphicsContext) {
		// Always throws, whatever the arguments.
		throw new RuntimeException();
	}

	/**
	 * Converts the source image into the destination graphics context.
	 *
	 * @param sourceImageMetadata
	 *            Source.
	 * @param sgraphicsContext
	 *            Destination.
	 * @return 0 if source or destination is empty, the result of the display system otherwise.
	 */
	public static int convertImage(byte[] sourceImageMetadata, int x, int y, int width, int height,
			int format, byte[] sgraphicsContext) {
		synchronized(getDisplayLock()) {
			Bitmap src = imageMetadataWrapper.map(sourceImageMetadata);
			Window dest = graphicsContextWrapper.map(sgraphicsContext);
			// If either side is empty, the result is 0 with nothing converted and nothing flushed.
			if (Window.isEmpty(src) || Window.isEmpty(dest)) {
				return 0;
			}
			
			int res = getDisplaySystem().convertImage(src, x,
				y, width, height, format, dest);
			imageMetadataWrapper.flush();
			graphicsContextWrapper.flush();
			
			return res;
		}
	}

	/**
	 * Tells whether an image is transparent.
	 *
	 * @param sImageMetadata
	 *            the graphics context of the image.
	 * @return <code>false</code> if the context is empty, the result of the display system otherwise.
	 */
	public static boolean isTransparent(byte[] sImageMetadata) {
		synchronized(getDisplayLock()) {
			Window sContext = graphicsContextWrapper.map(sImageMetadata);
			// An empty context reports false and is not flushed.
			if (Window.isEmpty(sContext)) {
				return false;
			}
			
			boolean res = getDisplaySystem().isTransparent(sContext);
			graphicsContextWrapper.flush();
			
			return res;
		}
	}

	/**
	 * Registers a font listed in the front panel internal or external font lists.
	 *
	 * @param name
	 *            quoted name of the font.
	 * @param length
	 *            number of bytes of the name.
	 * @param result
	 *            font structure to fill.
	 * @return an error code (0 - OK)
	 */
	public static int addInternalFont(byte[] name, int length, byte[] result) {
		HIL.getInstance().refreshContent(name, 0, length);
		
		// Remove begin & end quote characters
		String fontName = new String(name, 1, length - 2);
		
		// The first and last bytes are dropped as quotes, so "\"f.ejf\"" with length 7 yields
		// f.ejf, and a length under 2 makes the String constructor throw. The external list is
		// tried only when the internal one gives -4. Any other error is returned as is.
		int res = loadFont(fontName, Properties.FONTGEN_INTERNAL_LIST, result);
		if (res == -4) {
			res = loadFont(fontName, Properties.FONTGEN_EXTERNAL_LIST, result);
		}
		
		if (res != 0) {
			return res;
		}
		
		HIL.getInstance().flushContent(result);
		
		return 0;
	}
	
	private static int loadFont(String fontName, String propertyName, byte[] result) {
		// This is a plain substring test on the property value, so the name passes if it appears
		// anywhere in the list. A missing property reads as empty and rejects any non-empty name
		// with -4, which lets addInternalFont try the next list.
		if (!Properties.get(propertyName, "").contains(fontName)) {
			return -4;
		}
		
		byte[] fontData = HIL.getInstance().getResourceContent(fontName);
		if (fontData == null) {
			return -4;
		}
		
		ImageHandle fontHandle = ContentDecoder.wrap(fontData);
		ImageHandle resultHandle = ContentDecoder.wrap(result);
		int res;
		synchronized(getDisplayLock()) {
			res = getDisplaySystem().fillFontData(ContentDecoder.wrap(fontData), resultHandle);
		}
		
		// On failure both arrays are released, nothing is registered and the counter is unchanged.
		// On success fontData stays wrapped while the font is registered. The new id is written
		// into the first position of the font structure, where drawCharWithRotation reads it.
		if (res != 0) {
			ContentDecoder.release(fontData);
			ContentDecoder.release(result);
			return res;
		}
		
		// register the new font and store its index in the font structure
		fonts.put(++fontCounter, fontHandle);
		resultHandle.setAt(resultHandle.getBase() + 0, fontCounter);
		ContentDecoder.release(result);
		
		HIL.getInstance().flushContent(result);
		
		return 0;
	}

	/**
	 * Gets the header size of the external font format.
	 *
	 * @return always 0
	 */
	public static int getExternalFontHeaderSize() {

		// The empty block only waits until no other thread holds the display lock.
		synchronized(getDisplayLock()) {
		}
		return 0;
	}

	/**
	 * Unregisters a font.
	 *
	 * @param fontIndex
	 *            Index of the font.
	 * @param requestDirectInfoMode
	 *            Unused.
	 */
	public static void closeFont(int fontIndex, boolean requestDirectInfoMode) {
		synchronized(getDisplayLock()) {
			// The key stays in the map with a null value, and the id is never reused. A later
			// lookup of that index hands null to the display system.
			fonts.put(fontIndex, null);
		}
	}

	/**
	 * Gets information about the specified font.
	 *
	 * @param fontIndex
	 *            Index of the font.
	 * @param descriptor
	 *            Destination array.
	 * @param requestDirectInfoMode
	 *            Unused.
	 * @return the result of the display system.
	 */
	public static int getFontDescriptor(int fontIndex, byte[] descriptor, boolean requestDirectInfoMode) {
		// The font lookup runs outside the lock. A closed or never registered index gives null.
		ImageHandle font = (ImageHandle) fonts.get(fontIndex);
		
		synchronized(getDisplayLock()) {
			ImageHandle target = ContentDecoder.wrap(descriptor);
			int res = getDisplaySystem().getFontDescriptor(font, target);
			ContentDecoder.release(descriptor);
			
			HIL.getInstance().flushContent(descriptor);
			return res;
		}
	}

	/**
	 * Gets the identifiers of the specified font.
	 *
	 * @param fontIndex
	 *            Index of the font.
	 * @param identifiers
	 *            Destination array.
	 * @param requestDirectInfoMode
	 *            Unused.
	 * @return the result of the display system.
	 */
	public static int getFontIdentifiers(int fontIndex, int[] identifiers, boolean requestDirectInfoMode) {
		ImageHandle font = (ImageHandle) fonts.get(fontIndex);
		
		synchronized(getDisplayLock()) {
			ImageHandle sysResult = ContentDecoder.wrap(identifiers);
			
			int res = getDisplaySystem().getFontIdentifiers(font, sysResult);
			ContentDecoder.release(identifiers);
			// Need to be flipped
			int length = identifiers.length;
			// Every entry of the array is swapped, from last to first, not only those the display
			// system filled. This runs before flushContent, so the swapped values are what gets
			// flushed.
			while (--length >= 0) {
				identifiers[length] = PixelUtil.toBigEndianInt(identifiers[length]);
			}
			
			HIL.getInstance().flushContent(identifiers);
			return res;
		}
	}

	/**
	 * Returns the width of a character array in pixels.
	 *
	 * @param fontIndex
	 *            Index of the registered font.
	 * @param charsArray
	 *            character array.
	 * @param offset
	 *            offset in the array.
	 * @param length
	 *            number of characters.
	 * @param cacheHint_NOT_USED
	 *            unused.
	 * @param images_NOT_USED
	 *            unused.
	 * @return -6 if the font index is -1, the width otherwise
	 */
	public static int charsWidth(int fontIndex, char[] charsArray, int offset, int length, int[] cacheHint_NOT_USED,
			byte[] images_NOT_USED) {
		
		if (fontIndex == noneId) {
			return -6;
		}

		ImageHandle font = (ImageHandle) fonts.get(fontIndex);
		
		HIL.getInstance().refreshContent(charsArray, offset, length);
		ImageHandle handle = ContentDecoder.wrap(charsArray);
		int base = handle.getBase();
		// Same two-byte addressing: offset 5 and length 1 from base 0 cover bytes 10 to 11. A zero
		// length gives an end one below the start.
		int chars = base + offset * 2;
		
		synchronized(getDisplayLock()) {
			// There is no empty-context check here. The chars are released inside the lock, after
			// measuring.
			int width = getDisplaySystem().stringWidth(font, new ImageHandle(chars, chars + length * 2 - 1, handle), length, null, null);
			ContentDecoder.release(charsArray);
			return width;
		}
	}
	
	/**
	 * This is null until the first initAndGetNextGraphicsContextId completes.
	 */
	public static LcdDisplayExtended getDisplaySystem() {
		return displaySystem;
	}
	
	/**
	 * Refresh the content according to the heap storage.
	 *
	 * @param obj
	 *            to refresh.
	 * @return whether or not the array is immortal.
	 */
	public static boolean refreshContent(final byte[] obj) {
		// Immortal arrays go through the immortal refresh call. Pass the result to flushContent
		// for the same array so the matching flush is used.
		NativeInterface dev = HIL.getInstance();
		boolean isImmortal = dev.isImmortal(obj);
		if (isImmortal) {
			dev.refreshImmortalContent(obj);
		} else {
			dev.refreshContent(obj);
		}
		return isImmortal;
	}
	
	/**
	 * Refresh the content according to the heap storage.
	 *
	 * @param obj
	 *            to refresh.
	 * @return whether or not the array is immortal.
	 */
	public static boolean refreshContent(final int[] obj) {
		// Same as the byte[] variant, for int arrays.
		NativeInterface dev = HIL.getInstance();
		boolean isImmortal = dev.isImmortal(obj);
		if (isImmortal) {
			dev.refreshImmortalContent(obj);
		} else {
			dev.refreshContent(obj);
		}
		return isImmortal;
	}
	
	/**
	 * Flush the content according to the heap storage.
	 *
	 * @param obj
	 *            to flush.
	 * @param isImmortal
	 *            whether or not it is immortal
	 */
	public static void flushContent(final byte[] obj, boolean isImmortal) {
		// Use the value refreshContent returned for this array, so the refresh and the flush take
		// the same path.
		NativeInterface dev = HIL.getInstance();
		if (isImmortal) {
			dev.flushImmortalContent(obj);
		} else {
			dev.flushContent(obj);
		}
	}
	
	public static SGraphicsContextWrapper getSGraphicsContextWrapper() {
		return graphicsContextWrapper;
	}
	
	public static SImageMetadataWrapper getSImageMetadataWrapper() {
		return imageMetadataWrapper;
	}
	
	public static DisplaySystemWrapper.SoftwareDrawer getSoftwareDrawer() {
		return softwareDrawer;
	}

	/**
	 * Every synchronized section here uses this one object. These natives therefore run one at a
	 * time, with each other and with any code that locks LLUIDisplay.Instance.
	 */
	private static Object getDisplayLock() {
		return LLUIDisplay.Instance;
	}
}
