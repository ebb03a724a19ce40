package com.fenreren.parser.errors;

/**
 * A name of an input that cannot be resolved.
 */
public class ParserException extends Exception {

	public ParserException(String message) {
		super(message);
	}
}
