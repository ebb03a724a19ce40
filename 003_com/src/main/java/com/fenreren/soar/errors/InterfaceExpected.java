package com.fenreren.soar.errors;

/**
 * A class names as an interface a type that is a class.
 */
public class InterfaceExpected extends RuntimeException {

	private String message;

	public InterfaceExpected report(String type, String referrer) {
		message = type + " is not an interface but " + referrer + " implements it";
		return this;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
