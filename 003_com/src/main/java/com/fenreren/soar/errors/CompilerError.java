package com.fenreren.soar.errors;

/**
 * An internal error of the compiler, identified by a code.
 */
public class CompilerError extends RuntimeException {

	private int code;

	public CompilerError withCode(int code) {
		this.code = code;
		return this;
	}

	@Override
	public String getMessage() {
		return "compiler error " + code;
	}
}
