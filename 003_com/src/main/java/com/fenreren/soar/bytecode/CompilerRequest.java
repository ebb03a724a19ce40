package com.fenreren.soar.bytecode;

/**
 * A class the compiler itself asks for: the main class, the classes every program needs.
 */
public class CompilerRequest extends LoadingCause {

	private final String reason;

	public CompilerRequest(String reason) {
		this.reason = reason;
	}

	@Override
	public String describe() {
		return reason;
	}
}
