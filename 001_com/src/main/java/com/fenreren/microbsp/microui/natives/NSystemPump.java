package com.fenreren.microbsp.microui.natives;

import com.fenreren.microbsp.microui.Properties;
import com.fenreren.microbsp.microui.Startup;

/**
 * Bridges the event queue of the device to the MicroUI pump. A waiting read can be woken by
 * interrupt(), even when that call comes before the read.
 */
public class NSystemPump {
	/**
	 * Value returned when no event is available.
	 */
	private static final int NO_EVENT = 0x06000000;

	private static Object lock = new Object();
	
	private static Thread readerThread;

	private static boolean interruptPending;
	private static int queueSize;

	private static int eventCount;

	public static void initialize() {
		Startup.initialize();
		eventCount = 0;
		queueSize = Properties.get(Properties.QUEUE_BUFFERSIZE_PROPERTY, 100);
	}
	
	/**
	 * Trace groups are not handled: always returns 0.
	 * 
	 * @param traceCode
	 *            The trace to be configured as part of a group.
	 * @param groupId
	 *            The group ID of the trace.
	 * 
	 * @return 0.
	 */
	public static int setTraceGroupID(int traceCode, int groupId) {
		return 0;
	}

	public static void start() {
		// nothing to do
	}	

	public static boolean add(int event) {
		ej.fp.Device.getDevice().getEventQueue().enqueudEvent(event);
		eventCount++;
		return true;
	}


	/**
	 * Get next event value.
	 */
	public static int read() {
		// The lock makes registering the reader and checking the pending flag one step against
		// interrupt(). An interrupt that arrived while no thread was reading is delivered here, so
		// this wait ends at once instead of being lost.
		synchronized (lock) {
			readerThread = Thread.currentThread();
			if (interruptPending) {
				interruptPending = false;
				readerThread.interrupt();
			}
		}

		int event;
		try {
			event = ej.fp.Device.getDevice().getEventQueue().getEvent();
			eventCount--;
		} catch (IllegalStateException | InterruptedException ex) {
			// An interrupted or refused wait returns NO_EVENT instead of throwing. eventCount is
			// then left unchanged because no event was taken.
			event = NO_EVENT;
		}
		readerThread = null;
		return event;
	}

	/**
	 * Interrupt currently scheduled wait.
	 */
	public static void interrupt() {
		synchronized (lock) {
			try {
				readerThread.interrupt();
			} catch (NullPointerException ex) {
				interruptPending = true;
			}
		}
	}

	/**
	 * Takes the waiting events of the event's type out of the queue, then queues the event unless it is run now.
	 *
	 * @param event the kernel event.
	 * @param typeMask the bits of an event that give its type.
	 * @param notNow whether the event is queued (otherwise the caller runs it).
	 * @return the first event taken out, 0 if none.
	 */
	public static int manageKernelEvent(int event, int typeMask, boolean notNow) {
		// Event types are compared only on the typeMask bits. With typeMask 0xFF000000 and event
		// 0x07001234, every waiting event whose top byte is 0x07 is removed.
		int first = ej.fp.Device.getDevice().getEventQueue().removeEvents(event & typeMask, typeMask);
		if (notNow) {
			add(event);
		}
		return first;
	}

	/**
	 * Resets the count of queued events.
	 */
	public static void clearQueue() {
		eventCount = 0;
	}
}
