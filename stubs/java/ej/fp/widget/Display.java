package ej.fp.widget;

import ej.fp.Image;
import ej.fp.Widget;
import ej.microui.display.LLUIDisplayImpl;
import ej.microui.display.LLUIPainter.MicroUIGraphicsContext;

/**
 * Stand-in for the front panel's display widget (MicroEJ front-panel widgets): a colour screen image with a back
 * buffer; a flush copies the region of the back buffer to the screen.
 */
public class Display extends Widget implements LLUIDisplayImpl {

	private final Image screen;
	private Image backBuffer;
	private int backlight = 100;
	private int contrast = 50;

	public Display(String label, int width, int height) {
		super(label);
		screen = new Image(width, height, 0, false);
	}

	/** The image the screen shows. */
	public Image getScreen() {
		return screen;
	}

	@Override
	public Image initialize() {
		backBuffer = new Image(screen.getWidth(), screen.getHeight(), 0, false);
		return backBuffer;
	}

	@Override
	public void flush(MicroUIGraphicsContext gc, Image image, int x, int y, int width, int height) {
		screen.drawImage(image, x, y, width, height, x, y);
	}

	@Override
	public boolean hasBacklight() {
		return true;
	}

	@Override
	public int getBacklight() {
		return backlight;
	}

	@Override
	public void setBacklight(int backlight) {
		this.backlight = backlight;
	}

	@Override
	public int getContrast() {
		return contrast;
	}

	@Override
	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	@Override
	public boolean isDoubleBuffered() {
		return true;
	}

	@Override
	public boolean isColor() {
		return true;
	}

	@Override
	public int getNumberOfColors() {
		return 1 << 24;
	}
}
