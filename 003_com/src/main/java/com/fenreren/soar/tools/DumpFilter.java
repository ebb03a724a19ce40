package com.fenreren.soar.tools;

/**
 * Chooses the methods whose intermediate forms are dumped: the system property {@code soar.dump} lists,
 * separated by commas, parts of method names ({@code com.example.Main.run(I)V}); a method matches when
 * its name holds one of them. Without the property nothing is dumped.
 */
public class DumpFilter {

	public static boolean matches(String name) {
		String filter = System.getProperty("soar.dump");
		if (filter == null) {
			return false;
		}
		for (String part : filter.split(",")) {
			if (!part.isEmpty() && name.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
