package com.fenreren.soar.errors;

import com.fenreren.soar.ir.MethodNode;

/**
 * Code whose operand stack the translator cannot follow (a stack operation on values of the wrong size).
 */
public class TranslationException extends RuntimeException {

	private String message;

	public TranslationException withCode(int code, MethodNode method) {
		message = "method " + method.getName() + ": bad operand stack (code " + code + ")";
		return this;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
