package com.fenreren.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocalizedResourcesTest
{
	static String greeting = "unset";
	static String farewell = "unset";
	String notStatic = "unset";

	@Test
	void injectsTheLocaleSpecificFileFirst() {
		Locale previous = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE); // read once, when LocalizedResources is first used
		try {
			LocalizedResources.injectLocalizedStrings(LocalizedResourcesTest.class);
		} finally {
			// Restored even on failure, so the French default does not reach other tests.
			Locale.setDefault(previous);
		}
		assertEquals("bonjour", greeting);
		assertEquals("unset", farewell); // only in the default file, which is not read
		// Instance fields are left alone; only the static ones are filled.
		assertEquals("unset", notStatic);
	}
}
