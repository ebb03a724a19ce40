package com.fenreren.soar.errors;

/**
 * An internal state the compiler does not handle, identified by a code.
 */
public class UnsupportedOperation extends RuntimeException {

	private int code;

	public UnsupportedOperation withCode(int code) {
		this.code = code;
		return this;
	}

	public UnsupportedOperation fail(int code) {
		return withCode(code);
	}

	@Override
	public String getMessage() {
		return "internal error " + code;
	}
}
