package com.fenreren.engine.memory;

/**
 * A named link-time constant of the device; its value is the system property of that name.
 */
public class ConfigValue {

	/**
	 * Only the name is held, set at construction; this class reads no property.
	 */
	final String name;

	public ConfigValue(String name) {
		this.name = name;
	}
}
