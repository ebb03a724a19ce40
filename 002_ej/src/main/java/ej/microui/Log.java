package ej.microui;

import java.util.Arrays;

/**
 * Trace recorder of the MicroUI library, used when the constant <code>core.trace.enabled</code> is set: writes
 * each event on the standard output.
 */
public class Log {

	/** The recorder. */
	public static final Log Instance = new Log();

	private Log() {
	}

	/**
	 * Records the start of an event.
	 *
	 * @param eventId
	 *            the event.
	 * @param values
	 *            its values.
	 */
	public void recordEvent(int eventId, int... values) {
		System.out.println("MicroUI trace: event " + eventId + " " + Arrays.toString(values));
	}

	/**
	 * Records the end of an event.
	 *
	 * @param eventId
	 *            the event.
	 * @param value
	 *            its result.
	 */
	public void recordEventEnd(int eventId, int value) {
		System.out.println("MicroUI trace: end of event " + eventId + " [" + value + "]");
	}
}
