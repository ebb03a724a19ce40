package com.fenreren.soar.context;

/**
 * The debugging settings of a compilation.
 */
public class Settings {

	/** When enabled, the code is translated as written, without call replacements. */
	public boolean enabled;
}
