package ej.microui;

/**
 * The events of the MicroUI pump: an event is an int holding its type in the high byte and its data in the 24 low
 * bits, as the host queues them.
 */
public class SystemMicroUI {

	/** Type of the events of the event generators: their data is the generator id (8 bits), then 16 bits. */
	public static final int EVENT_INPUT = 0x07;

	private SystemMicroUI() {
	}

	/**
	 * Builds an event.
	 *
	 * @param type
	 *            the event type.
	 * @param data
	 *            the event data (24 bits).
	 * @return the event.
	 */
	public static int buildEvent(int type, int data) {
		return (type << 24) | (data & 0xFFFFFF);
	}

	/**
	 * Gets the bits of an event that give its type.
	 *
	 * @param type
	 *            the event type (each type takes the same 8 bits).
	 * @return the mask.
	 */
	public static int getTypeMask(int type) {
		return 0xFF << 24;
	}
}
