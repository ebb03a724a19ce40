/*
 * A display backend for the front panel. It fetches the device's LLUIDisplayImpl widget,
 * initializes it to get the back-buffer image, and builds a PixelRenderer for the configured pixel
 * format to convert colors. Width and height come from the back buffer, while backlight, contrast
 * and double buffering are passed through to the widget. The pixel format, bit depth and flush
 * time are system properties read through Properties. platformFlushScreen pushes rows startY to
 * endY of the back buffer to the widget.
 */
package com.fenreren.microbsp.microui;

import com.fenreren.graphics.image.PixelRenderer;
import com.fenreren.graphics.image.ImageRegistry;
import com.fenreren.engine.Window;
import com.fenreren.backend.ImageBackend;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.fp.Device;
import ej.fp.Image;
import ej.microui.display.LLUIDisplayImpl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Renderer that delegates to the front panel display.
 */
public class LcdDisplayExtended extends ImageBackend {

	// The Display from the fp device.
	public final LLUIDisplayImpl displayWidget;
	public final Image backBuffer;
	
	private final PixelRenderer nativeDisplay;
	/**
	 * This is read once at construction and is 0 when frontpanel.flush.time is missing or not an
	 * integer.
	 */
	private final int flushTimeout = Properties.get(Properties.FLUSH_TIME, 0);
	/**
	 * Every platformFlushScreen call resets this to flushTimeout.
	 */
	private int flushTimer = 0;

	/**
	 * Constructor of LcdDisplayExtended.
	 */
	public LcdDisplayExtended(boolean bigEndian) {
		
		// The memory and byte layouts are true when their properties are missing. A property that
		// is present but whose trimmed text is not "true" gives false.
		super(
				bigEndian, 
				Properties.get(Properties.DISPLAY_MEM_LAYOUT_PROPERTY, true), 
				Properties.get(Properties.DISPLAY_BYTE_LAYOUT_PROPERTY, true)
		);
		
		displayWidget = (LLUIDisplayImpl) Device.getDevice().getWidget(LLUIDisplayImpl.class);
		// backBuffer is set once from the widget's initialize(), and every size query, flush and
		// getDrawingBuffer call uses that image.
		backBuffer = displayWidget.initialize();
		// The decoder is chosen by the format code from platformGetLCDFormat and cast to
		// PixelRenderer, so a decoder of any other type fails the cast here.
		nativeDisplay = (PixelRenderer) ImageRegistry.createDecoderForDepth(
				this, null, this.platformGetLCDFormat());
	}

	@Override
	public byte platformGetLCDFormat() {
		// The format code is 0 when the property is missing or not a number. isColor and
		// platformGetNbColors leave code 0 to the widget.
		return (byte) Properties.get(Properties.DISPLAY_FORMAT, 0);
	}

	@Override
	public void platformFlushScreen(Window gc, int startY, int endY) {
		// The row range includes both ends, so startY 10 and endY 19 flush 10 full-width rows
		// starting at x 0.
		displayWidget.flush(
			NSystemDisplay.getSGraphicsContextWrapper(), 
			this.backBuffer, 
			0, startY, 
			this.platformGetLCDWidth(), (endY - startY + 1));
		flushTimer = flushTimeout;
	}

	@Override
	public int platformGetLCDHeight() {
		return backBuffer.getHeight();
	}

	@Override
	public int platformGetLCDWidth() {
		return backBuffer.getWidth();
	}
	
	public Image getDrawingBuffer() {
		return backBuffer;
	}
	
	@Override
	public int getNbBitsPerPixel() {
		// This is 32 bits per pixel unless the bpp property parses as an integer.
		return Properties.get(Properties.DISPLAY_BPP, 32);
	}

	@Override
	public int convertDisplayColorToARGBColor(int pixel) {
		// Color conversion in both directions uses the renderer chosen for the format at
		// construction.
		return nativeDisplay.toArgb(pixel);
	}

	public int convertARGBColorToDisplayColor(int color) {
		return nativeDisplay.fromArgb(color);
	}

	@Override
	public boolean prepareBlendingOfIndexedColors(AtomicInteger fg, AtomicInteger bg) {
		return nativeDisplay.prepareBlendingOfIndexedColors(fg, bg);
	}

	@Override
	public boolean hasBacklight() {
		return displayWidget.hasBacklight();
	}
	
	@Override
	public int getBacklight() {
		return displayWidget.getBacklight();
	}
	
	@Override
	public void setBacklight(int value) {
		displayWidget.setBacklight(value);
	}
	
	@Override
	public int getContrast() {
		return displayWidget.getContrast();
	}
	
	@Override
	public void setContrast(int contrast) {
		displayWidget.setContrast(contrast);
	}
	
	@Override
	public boolean isDoubleBuffered() {
		return displayWidget.isDoubleBuffered();
	}
	
	@Override
	public boolean isColor() {
		// Format codes 2 to 6 are color and 13 to 15 are not. Code 0 defers to the widget, and any
		// other code throws IllegalArgumentException.
		switch (this.platformGetLCDFormat()) {
		
			case 2 : // fall thru
			case 3 : // fall thru
			case 4 : // fall thru
			case 5 : // fall thru
			case 6 : return true;
			
			case 13 : // fall thru
			case 14 : // fall thru
			case 15 : return false;
			
			// format defined by the front panel widget
			case 0 : return displayWidget.isColor();
			
			default : throw new IllegalArgumentException();
		}
	}
	
	@Override
	public int platformGetNbColors() {
		// Codes 2 and 3 give 16777216 colors, 4 gives 65536, 5 gives 32768, 6 gives 4096, 13 gives
		// 16, 14 gives 4 and 15 gives 2. Code 0 asks the widget, and any other code throws.
		switch (this.platformGetLCDFormat()) {
		
			case 2 : // fall thru
			case 3 : return 1<<24;
			case 4 : return 1<<16;
			case 5 : return 1<<15;
			case 6 : return 1<<12;
			
			// format defined by the front panel widget
			case 0 : return displayWidget.getNumberOfColors();
			
			case 13 : return 16;
			case 14 : return 4;
			case 15 : return 2;
			
			default : throw new IllegalArgumentException();
		}
	}

}
