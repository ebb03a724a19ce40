package com.fenreren.backend;

/**
 * Prepares the host for the backend before the display is built: the backend decodes and holds images with AWT
 * (ImageIO, BufferedImage) and never opens a window, so AWT runs headless unless the host chose otherwise.
 */
public class BackendInitializer {

	public static void initialize() {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
	}
}
