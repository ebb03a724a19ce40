package ej.microui.display;

import ej.microui.MicroUI;
import ej.microui.MicroUIPump;
import ej.microui.SystemMicroUI;
import ej.microui.event.EventGenerator;
import ej.microui.event.EventGeneratorsPool;
import ej.microui.event.EventHandler;

/**
 * The pump of the display's events: a flush event of the host flushes the display; an input event goes to the
 * handler of its event generator.
 */
public class DisplayPump extends MicroUIPump {

	/** Host's flush events (the front panel's LLUIDisplay.requestFlush). */
	private static final int EVENT_FLUSH = 0x0b, EVENT_FLUSH_IMMEDIATE = 0x0c;

	/**
	 * Gets the display of this pump.
	 *
	 * @return the display.
	 */
	protected Display getDisplay() {
		return Display.INSTANCE;
	}

	@Override
	public boolean handleEvent(int event) {
		try {
			executeEvent(event & 0xFFFFFF, event >>> 24);
		} catch (Throwable e) {
			handleError(e);
		}
		return true;
	}

	/**
	 * Executes an event.
	 *
	 * @param data
	 *            the event data.
	 * @param type
	 *            the event type.
	 * @throws InterruptedException
	 *             if the pump is interrupted.
	 */
	protected void executeEvent(int data, int type) throws InterruptedException {
		if (type == EVENT_FLUSH || type == EVENT_FLUSH_IMMEDIATE) {
			getDisplay().flush();
		} else if (type == SystemMicroUI.EVENT_INPUT) {
			EventGenerator generator = EventGeneratorsPool.SystemPool.get(data >>> 16);
			EventHandler handler = generator == null ? null : generator.getEventHandler();
			if (handler != null) {
				handler.handleEvent(SystemMicroUI.buildEvent(type, data));
			}
		}
	}

	/**
	 * Handles an error thrown by an event's execution: the uncaught exception handler gets it, else the MicroUI
	 * error log.
	 *
	 * @param e
	 *            the error.
	 */
	protected void handleError(Throwable e) {
		Thread.UncaughtExceptionHandler handler = getUncaughtExceptionHandler();
		if (handler != null) {
			handler.uncaughtException(Thread.currentThread(), e);
		} else {
			MicroUI.MicroUI.errorLog(e);
		}
	}
}
