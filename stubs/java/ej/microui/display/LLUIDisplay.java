package ej.microui.display;

import java.util.ServiceLoader;

import ej.drawing.DWDrawing;
import ej.microui.display.LLUIPainter.MicroUIGraphicsContext;
import ej.microui.display.LLUIPainter.MicroUIImage;

/**
 * Stand-in for the UI pack's display interface (MicroEJ front-panel UI API). {@link #Instance} is the
 * implementation the mock provides, found as a service (META-INF/services/ej.microui.display.LLUIDisplay).
 */
public interface LLUIDisplay {

	/** The display implementation of the mock; also the display lock. */
	LLUIDisplay Instance = ServiceLoader.load(LLUIDisplay.class).findFirst().orElse(null);

	UIDrawing getUIDrawerSoftware();

	DWDrawing getDWDrawerSoftware();

	MicroUIGraphicsContext mapMicroUIGraphicsContext(byte[] gc);

	MicroUIImage mapMicroUIImage(byte[] image);

	MicroUIGraphicsContext newMicroUIGraphicsContext(byte[] gc);

	MicroUIImage newMicroUIImage(byte[] image);

	void requestFlush(boolean immediate);

	void requestRender();

	int convertARGBColorToColorToDraw(int argb);

	int blend(int foreground, int background, int alpha);

	int getDisplayPixelDepth();
}
