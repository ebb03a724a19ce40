package ej.fp;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the front panel's event queue (MicroEJ front-panel framework): events the device sends to the
 * application, read in order.
 */
public class EventQueue {

	private final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();

	/** Adds an event at the end of the queue. */
	public void enqueudEvent(int event) {
		events.add(event);
	}

	/** Takes the next event, waiting for one. */
	public int getEvent() throws InterruptedException {
		return events.take();
	}

	/**
	 * Removes the waiting events whose bits under the mask equal the value.
	 *
	 * @return the first event removed, 0 if none.
	 */
	public synchronized int removeEvents(int value, int mask) {
		int first = 0;
		for (Integer e : events) {
			if ((e & mask) == value && events.remove(e) && first == 0) {
				first = e;
			}
		}
		return first;
	}
}
