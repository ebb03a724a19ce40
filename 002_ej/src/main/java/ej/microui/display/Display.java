package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.MicroUI;
import ej.microui.MicroUIException;

/**
 * The physical display: its graphics context draws in the back buffer, which {@link #flush()} shows on the screen.
 */
public class Display {

	/** The display, once created. */
	static Display INSTANCE;

	private final GraphicsContext graphicsContext;

	private Display(GraphicsContext graphicsContext) {
		this.graphicsContext = graphicsContext;
	}

	/**
	 * Creates the display: the host fills its graphics context.
	 *
	 * @return the display.
	 * @throws MicroUIException
	 *             if the host can't start the display.
	 */
	public static Display createDisplay() {
		byte[] sd = SImageMetadata.allocate(true);
		int result = NSystemDisplay.initAndGetNextGraphicsContextId(sd, sd.length);
		if (result < 0) {
			throw new MicroUIException(result, "display");
		}
		return INSTANCE = new Display(new GraphicsContext(sd, true));
	}

	/**
	 * Gets the display.
	 *
	 * @return the display.
	 * @throws MicroUIException
	 *             if MicroUI is not started.
	 */
	public static Display getDisplay() {
		MicroUI.checkRunning();
		return INSTANCE;
	}

	/**
	 * Gets the graphics context that draws in the display's back buffer.
	 *
	 * @return the graphics context.
	 */
	public GraphicsContext getGraphicsContext() {
		return this.graphicsContext;
	}

	/**
	 * Shows the back buffer on the screen.
	 */
	public void flush() {
		NSystemDisplay.flushScreen(this.graphicsContext.getSNIContext(), false);
	}
}
