package ej.microui.event;

import ej.microui.MicroUIFactory;

/**
 * A source of events (buttons, pointer, states...): the pump hands its events to its handler.
 */
public class EventGenerator {

	private EventHandler handler;

	/**
	 * Adds this generator to the system pool, so that the pump hands it the events bearing its id.
	 *
	 * @return its id.
	 */
	public int addToSystemPool() {
		return EventGeneratorsPool.SystemPool.add(this);
	}

	/**
	 * Gets the handler of this generator's events.
	 *
	 * @return the handler, or <code>null</code>.
	 */
	public EventHandler getEventHandler() {
		return this.handler;
	}

	/**
	 * Sets the handler of this generator's events.
	 *
	 * @param handler
	 *            the handler, or <code>null</code>.
	 */
	public void setEventHandler(EventHandler handler) {
		MicroUIFactory.getInstance().setEventHandler(this, handler);
	}

	/**
	 * Sets the handler without checks: the factory's part of {@link #setEventHandler(EventHandler)}.
	 *
	 * @param handler
	 *            the handler, or <code>null</code>.
	 */
	public void setEventHandler0(EventHandler handler) {
		this.handler = handler;
	}
}
