package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.MicroUI;
import ej.microui.MicroUIException;
import ej.microui.MicroUIFactory;

/**
 * The physical display: its graphics context draws in the back buffer, which {@link #flush()} shows on the screen.
 */
public class Display {

	/** The display, once created. */
	static Display INSTANCE;

	private final GraphicsContext graphicsContext;

	/** The pump of the display's events. */
	DisplayPump pump;

	Display(GraphicsContext graphicsContext) {
		this.graphicsContext = graphicsContext;
	}

	/**
	 * Creates the display: the host fills its graphics context. The host starts its display once: MicroUI started
	 * again gets the display it had.
	 *
	 * @return the display.
	 * @throws MicroUIException
	 *             if the host can't start the display.
	 */
	public static Display createDisplay() {
		if (INSTANCE != null) {
			return INSTANCE;
		}
		byte[] sd = SImageMetadata.allocate(true);
		int result = NSystemDisplay.initAndGetNextGraphicsContextId(sd, sd.length);
		if (result < 0) {
			throw new MicroUIException(result, "display");
		}
		INSTANCE = new Display(new GraphicsContext(sd, true));
		INSTANCE.pump = MicroUIFactory.getInstance().newDisplayPump(INSTANCE);
		return INSTANCE;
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

	/**
	 * Gets the pump that serializes the display's events.
	 *
	 * @return the pump.
	 */
	public DisplayPump getEventSerializer() {
		return this.pump;
	}

	/**
	 * Makes this display the one the screen shows and its events go to, on the pump's thread.
	 */
	public void requestPhysicalDisplayAccess() {
		if (!this.pump.isCurrentDisplay(this)) {
			this.pump.switchDisplay(this);
		}
	}

	/**
	 * Replaces the displayable that the display shows (the display switch hides it with <code>null</code>).
	 *
	 * @param displayable
	 *            the new displayable.
	 */
	void replaceDisplayable(Object displayable) {
		// this library shows no displayable: there is none to hide
	}

	/**
	 * Resets the flush state of the display: waits until no flush uses its back buffer.
	 */
	void resetFlush() {
		NSystemDisplay.waitFlush(this.graphicsContext.getSNIContext());
	}
}
