package ej.microui.event;

import ej.bon.Constants;
import ej.microui.MicroUIFactory;

/**
 * A source of events (buttons, pointer, states...): the pump hands its events to its handler.
 */
public class EventGenerator {

	private EventHandler handler, defaultHandler;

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

	/**
	 * Gets the handler that the generator gets back when the display changes hands.
	 *
	 * @return the default handler, or <code>null</code>.
	 */
	public EventHandler getDefaultEventHandler() {
		return this.defaultHandler;
	}

	/**
	 * Sets the default handler without checks.
	 *
	 * @param handler
	 *            the default handler.
	 */
	public void setDefaultEventHandler0(EventHandler handler) {
		this.defaultHandler = handler;
	}

	/**
	 * Checks that the caller may set the handler of a generator of the system, when the security manager is on.
	 *
	 * @throws SecurityException
	 *             if it may not.
	 */
	@SuppressWarnings("removal")
	public void checkEventHandlerPermission() {
		SecurityManager sm = System.getSecurityManager();
		if (Constants.getBoolean("com.microej.library.edc.securitymanager.enabled") && sm != null) {
			sm.checkPermission(new RuntimePermission(EventGenerator.class.getName() + ".setEventHandler"));
		}
	}
}
