package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.kf.DeadFeatureException;
import ej.microui.MicroUIFactory;

/**
 * This class represents a runnable used to switch displays.
 * <p>
 * When run, it removes the displayable of the previous display, clears the pump queue, sets the new display on the
 * pump, resets its flush state and event handlers, then notifies the waiting thread.
 */
public class KFSetCurrentDisplayRunnable extends WaitForEventRunnable {

	/**
	 * The display pump on which this runnable is running.
	 */
	private final KFDisplayPump displayPump;

	/**
	 * The new display.
	 */
	private final Display newDisplay;

	/**
	 * Creates a new {@link KFSetCurrentDisplayRunnable} with given display pump and display.
	 *
	 * @param displayPump
	 *            the display pump to switch.
	 * @param newDisplay
	 *            the display given to the display pump.
	 */
	public KFSetCurrentDisplayRunnable(KFDisplayPump displayPump, Display newDisplay) {
		this.displayPump = displayPump;
		this.newDisplay = newDisplay;
	}

	@Override
	public void run() {
		KFDisplayPump pump = displayPump;
		Display previousDisplay = pump.display;

		try {
           previousDisplay.replaceDisplayable(null);
        } catch (DeadFeatureException e) {
        }

		NSystemDisplay.addEndOfFlushEvent(0);

		// Remove all events from the pump queue
		pump.clearQueue();

		// Set the new display
		pump.setCurrentDisplay(newDisplay);

		// Reset the flush state of the new display
		newDisplay.resetFlush();

		// re-enable the event handlers of the new display
		MicroUIFactory.getInstance().resetEventHandlers(newDisplay);
		
		// Notify the waiting thread
		super.run();
	}

	@Override
	protected void notifyWaitingThread() {
		notifyAll();
	}

}
