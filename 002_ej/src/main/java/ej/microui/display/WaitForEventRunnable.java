package ej.microui.display;

/**
 * A runnable that the display pump runs while another thread waits for it: {@link #waitForExecution()} returns once
 * {@link #run()} is done.
 */
abstract class WaitForEventRunnable implements Runnable {

	private boolean executed;

	@Override
	public synchronized void run() {
		this.executed = true;
		notifyWaitingThread();
	}

	/**
	 * Wakes the threads waiting for this runnable; called holding its monitor.
	 */
	protected abstract void notifyWaitingThread();

	/**
	 * Waits until this runnable is run, or the waiting thread is interrupted.
	 */
	synchronized void waitForExecution() {
		try {
			while (!this.executed) {
				wait();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
