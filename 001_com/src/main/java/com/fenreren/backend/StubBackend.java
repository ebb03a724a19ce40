/*
 * Gives ImageBackend a display with no screen: every query returns zero, false or null, and the
 * setters and flush do nothing.
 */
package com.fenreren.backend;

import com.fenreren.engine.Window;

import ej.fp.Image;

import java.util.concurrent.atomic.AtomicInteger;

public class StubBackend extends ImageBackend {

	/**
	 * Creates the shared Instance lazily with all three layout flags false; if Instance already
	 * holds another engine type, the cast throws ClassCastException.
	 */
	public static StubBackend getInstance() {
		if (Instance == null) {
			Instance = new StubBackend(false, false, false);
		}
		return (StubBackend) Instance;
	}

	@Override
	protected byte platformGetLCDFormat() {
		return 0;
	}

	@Override
	public int convertDisplayColorToARGBColor(final int displayColor) {
		return 0;
	}

	@Override
	public int getBacklight() {
		return 0;
	}

	@Override
	public int getContrast() {
		return 0;
	}

	public Image getImage() {
		return null;
	}

	@Override
	public int getNbBitsPerPixel() {
		return 0;
	}

	@Override
	public boolean hasBacklight() {
		return false;
	}

	@Override
	public boolean prepareBlendingOfIndexedColors(AtomicInteger color1, AtomicInteger color2) {
		return false;
	}

	@Override
	public boolean isColor() {
		return false;
	}

	@Override
	public boolean isDoubleBuffered() {
		return false;
	}

	@Override
	protected void platformFlushScreen(Window window, int n1, int n2) {
		// Nothing to do
	}

	@Override
	protected int platformGetLCDHeight() {
		return 0;
	}

	@Override
	protected int platformGetLCDWidth() {
		return 0;
	}

	@Override
	protected int platformGetNbColors() {
		return 0;
	}

	@Override
	public void setBacklight(int percentage) {
		// Nothing to do
	}

	@Override
	public void setContrast(int percentage) {
		// Nothing to do
	}

	public StubBackend(boolean bigEndian, boolean isMemoryXYLayout, boolean isByteXYLayout) {
		super(bigEndian, isMemoryXYLayout, isByteXYLayout);
	}

}
