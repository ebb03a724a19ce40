package com.fenreren.engine.memory;

import ej.bon.Constants;

/**
 * Reads link-time constants.
 */
public class Settings {

	/** The constant's value, 0 when it is not set. */
	public static int getInt(ConfigValue value) {
		// The constant is looked up by the config value's name.
		return Constants.getInt(value.name);
	}
}
