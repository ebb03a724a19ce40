/*
 * Builds message strings and, for a class that cannot be loaded, a LoadingError; the methods
 * return what they build instead of throwing it.
 */
package com.fenreren.soar.errors;

import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.LoadingCause;

/**
 * Builds the errors and messages of the class-descriptor writer.
 */
public class ErrorBuilder {

	public String message(String text) {
		return text;
	}

	public String ioError(String name) {
		return "cannot write " + name;
	}

	public LoadingError missingClass(char[] name, ClassLoader loader, LoadingCause cause) {
		return new LoadingError().forClass(name, loader, cause);
	}
}
