package ej.microui;

import com.fenreren.microbsp.microui.natives.NSystemPump;

import ej.microui.event.EventHandler;

/**
 * The thread that reads the events of the host's queue and handles them, one at a time.
 */
public abstract class MicroUIPump implements EventHandler, Runnable {

	private Thread thread;

	/**
	 * Gets the handler of the errors the pump's event handling throws.
	 *
	 * @return the default uncaught exception handler, or <code>null</code>.
	 */
	public static Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
		return Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Starts the pump's thread.
	 */
	protected void start() {
		this.thread = new Thread(this, "MicroUI pump");
		this.thread.setDaemon(true);
		this.thread.start();
	}

	/**
	 * Gets the pump's thread.
	 *
	 * @return the thread, <code>null</code> until started.
	 */
	protected Thread getThread() {
		return this.thread;
	}

	@Override
	public void run() {
		while (true) {
			handleEvent(NSystemPump.read());
		}
	}
}
