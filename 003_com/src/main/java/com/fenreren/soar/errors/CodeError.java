package com.fenreren.soar.errors;

/**
 * Reports an error in generated code, by its code, without stopping the generation.
 */
public class CodeError {

	public void report(Object owner, int code, Object subject) {
		System.err.println("soar: error " + code + " in " + owner + ": " + subject);
	}
}
