package ej.microui;

import com.fenreren.microbsp.microui.natives.NSystemPump;

import ej.microui.display.Display;
import ej.microui.display.DisplayPump;
import ej.microui.display.KFMicroUIFactory;
import ej.microui.event.EventGenerator;
import ej.microui.event.EventHandler;

/**
 * Creates and starts the parts of MicroUI: the display and its event pump.
 */
public class MicroUIFactory {

	private static MicroUIFactory Instance;

	/**
	 * Gets the factory.
	 *
	 * @return the factory.
	 */
	public static synchronized MicroUIFactory getInstance() {
		if (Instance == null) {
			Instance = KFMicroUIFactory.createFactory();
		}
		return Instance;
	}

	/**
	 * Creates the event pump of a display.
	 *
	 * @param display
	 *            the display.
	 * @return its pump.
	 */
	public DisplayPump newDisplayPump(Display display) {
		return new DisplayPump();
	}

	/**
	 * Sets the handler of an event generator.
	 *
	 * @param gen
	 *            the generator.
	 * @param handler
	 *            its new handler, or <code>null</code>.
	 */
	public void setEventHandler(EventGenerator gen, EventHandler handler) {
		gen.setEventHandler0(handler);
	}

	/**
	 * Starts the host's event queue, creates the display and starts its event pump.
	 *
	 * @param microui
	 *            the MicroUI being started.
	 */
	public void start(MicroUI microui) {
		NSystemPump.initialize();
		NSystemPump.start();
		KFMicroUIFactory.createDisplay().getEventSerializer().start();
	}

	/**
	 * Gives the event generators of the system back to the handlers the display's owner may use.
	 *
	 * @param display
	 *            the display that is now shown.
	 */
	public void resetEventHandlers(Display display) {
		// one application: its handlers stay
	}

	/**
	 * Stops MicroUI: the display's event pump ends.
	 *
	 * @param microui
	 *            the MicroUI being stopped.
	 */
	public void stop(MicroUI microui) {
		Display.getDisplay().getEventSerializer().stop();
	}
}
