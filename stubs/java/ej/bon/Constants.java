package ej.bon;

/**
 * Stand-in for the BON constants (MicroEJ ej.bon): the constants an application is built with, here read from the
 * system properties of the same name.
 */
public class Constants {

	/** The boolean constant; false when the property is not set. */
	public static boolean getBoolean(String name) {
		return Boolean.getBoolean(name);
	}

	/** The int constant; 0 when the property is not set. */
	public static int getInt(String name) {
		return Integer.getInteger(name, 0);
	}

	/** The string constant; empty when the property is not set. */
	public static String getString(String name) {
		return System.getProperty(name, "");
	}
}
