package com.fenreren.soar.errors;

/**
 * A warning about the program, reported without stopping the compilation.
 */
public class WarningReporter {

	public void report(Object context, int code, Object subject) {
		System.err.println("warning " + code + ": " + subject);
	}
}
