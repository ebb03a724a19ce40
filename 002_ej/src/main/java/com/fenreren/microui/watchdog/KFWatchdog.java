package com.fenreren.microui.watchdog;

import java.util.Timer;
import java.util.TimerTask;

import ej.kf.Feature;
import ej.kf.Module;

/**
 * Watches the handling of one event at a time: a feature that handles an event for longer than the delay is stopped.
 */
public class KFWatchdog {

	private static final Timer Timer = new Timer("MicroUI pump watchdog", true);

	private TimerTask task;

	/**
	 * Starts watching an event's handling.
	 *
	 * @param delay
	 *            the delay in milliseconds, 0 (or less) not to watch.
	 * @param owner
	 *            the module handling the event; the kernel is never stopped.
	 */
	public synchronized void start(int delay, Module owner) {
		close();
		if (delay > 0 && owner instanceof Feature) {
			final Feature feature = (Feature) owner;
			this.task = new TimerTask() {
				@Override
				public void run() {
					feature.stop();
				}
			};
			Timer.schedule(this.task, delay);
		}
	}

	/**
	 * Ends watching: the event is handled.
	 */
	public synchronized void close() {
		if (this.task != null) {
			this.task.cancel();
			this.task = null;
		}
	}
}
