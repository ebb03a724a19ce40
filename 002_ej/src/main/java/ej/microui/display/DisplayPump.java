package ej.microui.display;

import java.util.HashMap;
import java.util.Map;

import com.fenreren.microbsp.microui.natives.NSystemPump;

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

	/** The data of the queued events, by the data part of the event. */
	private final Map<Integer, Object> eventData = new HashMap<>();

	/**
	 * Next id for event data. It is kept to 24 bits, so after 0xFFFFFF it starts again at 0 and
	 * would replace data still kept under that id.
	 */
	private int nextEventData;

	/** The generator whose handler the pump is sending an event to: an event of it handed back goes no further. */
	private EventGenerator sender;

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
			// The top 8 bits are the type and the low 24 bits the data: 0x0B000000 is a flush with
			// data 0.
			executeEvent(event & 0xFFFFFF, event >>> 24);
		} catch (Throwable e) {
			handleError(e);
		}
		executeDone();
		return true;
	}

	/**
	 * Called once an event is executed.
	 */
	protected void executeDone() {
		// nothing left to do
	}

	/**
	 * Tells whether the display is the one this pump serves.
	 *
	 * @param display
	 *            the display.
	 * @return <code>true</code> if it is.
	 */
	public boolean isCurrentDisplay(Display display) {
		return getDisplay() == display;
	}

	/**
	 * Makes the pump serve another display.
	 *
	 * @param display
	 *            the display.
	 */
	public void switchDisplay(Display display) {
		// one display: there is no other to switch to
	}

	/**
	 * Queues an event carrying an object.
	 *
	 * @param type
	 *            the event type.
	 * @param data
	 *            the object, which {@link #getEventData(int)} gives back.
	 * @return the event.
	 */
	public int createEvent(int type, Object data) {
		// The data is stored before the event is queued, so it is there when the event is
		// executed.
		int event = SystemMicroUI.buildEvent(type, storeEventData(data));
		NSystemPump.add(event);
		return event;
	}

	/**
	 * Keeps the object of an event.
	 *
	 * @return the data part of the event.
	 */
	synchronized int storeEventData(Object data) {
		// Masked so the id fits the 24-bit data part of an event.
		int id = this.nextEventData++ & 0xFFFFFF;
		this.eventData.put(id, data);
		return id;
	}

	/**
	 * Takes the object of an event.
	 *
	 * @param event
	 *            the event, or its data part.
	 * @return the object, <code>null</code> if none is kept.
	 */
	synchronized Object getEventData(int event) {
		// Removed on the read: the data comes back once, and a second call gives null.
		return this.eventData.remove(event & 0xFFFFFF);
	}

	/**
	 * Has the host clear its event queue.
	 */
	void clearQueue() {
		NSystemPump.clearQueue();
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
			// The generator id is the top 8 bits of the 24-bit data, so only ids 0 to 255 reach a
			// handler.
			EventGenerator generator = EventGeneratorsPool.SystemPool.get(data >>> 16);
			// An event for the generator whose handler is running is dropped, so a handler that
			// hands its own event back does not recurse.
			EventHandler handler = generator == null || generator == this.sender ? null : generator.getEventHandler();
			if (handler != null) {
				EventGenerator previousSender = this.sender;
				this.sender = generator;
				try {
					handler.handleEvent(SystemMicroUI.buildEvent(type, data));
				} finally {
					// Restored even when the handler throws, so nested sends unwind to the right
					// sender.
					this.sender = previousSender;
				}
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
