package ej.microui;

import com.fenreren.microbsp.microui.natives.NSystemPump;

import ej.microui.event.EventHandler;

/**
 * The thread that reads the events of the host's queue and handles them, one at a time.
 */
public abstract class MicroUIPump implements EventHandler, Runnable {

	private volatile Thread thread;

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
	 * Stops the pump: the host's queue is interrupted and the thread ends once the event it handles is done.
	 */
	protected void stop() {
		this.thread = null;
		NSystemPump.interrupt();
	}

	/**
	 * Gets the pump's thread.
	 *
	 * @return the thread, <code>null</code> until started and once stopped.
	 */
	protected Thread getThread() {
		return this.thread;
	}

	@Override
	public void run() {
		while (this.thread == Thread.currentThread()) {
			handleEvent(NSystemPump.read());
		}
	}
}
