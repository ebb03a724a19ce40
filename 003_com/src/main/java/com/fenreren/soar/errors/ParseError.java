package com.fenreren.soar.errors;

/**
 * An error in an input document, reported with its location.
 */
public class ParseError {

	private final String message;

	public ParseError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// The message is the whole text of the error.
		return message;
	}
}
