package com.fenreren.microbsp.microui;

import ej.fp.Device;
import ej.fp.FrontPanel;
import ej.microui.display.LLUIDisplay;

/**
 * Checks, once, that the host is ready for the natives: the front panel holds a device and the UI pack found the
 * display implementation of this mock.
 */
public class Startup {

	private static boolean started;

	/**
	 * @throws IllegalStateException
	 *             if the front panel has no device or no display implementation was found.
	 */
	public static synchronized void initialize() {
		if (!started) {
			Device device = FrontPanel.getFrontPanel().getDevice();
			if (LLUIDisplay.Instance == null) {
				throw new IllegalStateException("No display implementation (LLUIDisplay) for the device " + device);
			}
			started = true;
		}
	}
}
