package ej.microui;

/**
 * Entry point of the MicroUI library: starts the user interface (display and event pump) for the application, and
 * stops it.
 */
public class MicroUI {

	/** The running MicroUI, <code>null</code> until {@link #start()}. */
	public static MicroUI MicroUI;

	private MicroUI() {
	}

	/**
	 * Starts MicroUI, once: the factory creates the display and starts the event pump.
	 *
	 * @throws MicroUIException
	 *             if the display can't be started.
	 */
	public static synchronized void start() {
		if (!isStarted()) {
			ej.microui.MicroUI microui = new ej.microui.MicroUI();
			MicroUIFactory.getInstance().start(microui);
			MicroUI = microui;
		}
	}

	/**
	 * Stops MicroUI: the factory stops the event pump; {@link #start()} starts it again (on the same display).
	 */
	public static synchronized void stop() {
		if (isStarted()) {
			MicroUIFactory.getInstance().stop(MicroUI);
			MicroUI = null;
		}
	}

	/**
	 * Tells whether MicroUI is started.
	 *
	 * @return <code>true</code> once {@link #start()} is done, until {@link #stop()}.
	 */
	public static boolean isStarted() {
		return MicroUI != null;
	}

	/**
	 * Checks that MicroUI is started.
	 *
	 * @throws MicroUIException
	 *             if it is not.
	 */
	public static void checkRunning() {
		if (!isStarted()) {
			throw new MicroUIException(-1, "MicroUI is not started");
		}
	}

	/**
	 * Logs an error that the library recovers from.
	 *
	 * @param e
	 *            the error.
	 */
	public void errorLog(Throwable e) {
		e.printStackTrace();
	}
}
