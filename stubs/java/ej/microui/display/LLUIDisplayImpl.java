package ej.microui.display;

import ej.fp.Image;
import ej.microui.display.LLUIPainter.MicroUIGraphicsContext;

/**
 * Stand-in for the UI pack's display widget interface (MicroEJ front-panel UI API): what the engine asks of the
 * front panel's display.
 */
public interface LLUIDisplayImpl {

	/** Creates the back buffer the engine draws into and returns it. */
	Image initialize();

	/** Shows the region of the back buffer on the screen. */
	void flush(MicroUIGraphicsContext gc, Image image, int x, int y, int width, int height);

	boolean hasBacklight();

	int getBacklight();

	void setBacklight(int backlight);

	int getContrast();

	void setContrast(int contrast);

	boolean isDoubleBuffered();

	boolean isColor();

	int getNumberOfColors();
}
