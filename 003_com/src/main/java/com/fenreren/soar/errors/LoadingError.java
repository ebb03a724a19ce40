package com.fenreren.soar.errors;

import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.LoadingCause;

/**
 * A class that cannot be loaded: not on the class path, or refused by its loader.
 */
public class LoadingError extends RuntimeException {

	private String message;

	public LoadingError forClass(char[] name, ClassLoader loader, LoadingCause cause) {
		message = "class " + new String(name) + " cannot be loaded by " + loader + " (" + cause.describe() + ")";
		return this;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
