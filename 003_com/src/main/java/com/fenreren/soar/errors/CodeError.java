package com.fenreren.soar.errors;

/**
 * An error in the code being written, reported without stopping the writing.
 */
public class CodeError {

	/**
	 * Only prints to standard error; nothing is thrown, so the writing goes on.
	 */
	public void report(Object owner, int code, Object subject) {
		System.err.println("code error " + code + " in " + owner + " " + subject);
	}
}
