package com.fenreren.engine;

import com.fenreren.graphics.font.TextRenderer;

/**
 * Starts the engine's font subsystem (which GraphicsEngine.dispose closes).
 */
public class Initializer {

	public static void init() {
		// Only the side effect of getting the instance is wanted; the returned renderer is
		// discarded.
		TextRenderer.getInstance();
	}
}
