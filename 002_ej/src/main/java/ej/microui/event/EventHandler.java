package ej.microui.event;

/**
 * Receives the events of an event generator.
 */
public interface EventHandler {

	/**
	 * Handles an event.
	 *
	 * @param event
	 *            the event.
	 * @return <code>true</code> if the event was handled.
	 */
	boolean handleEvent(int event);
}
