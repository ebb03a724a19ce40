package com.fenreren.soar.errors;

import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.LoadingCause;

/**
 * A class file or its code that the compiler cannot read.
 */
public class BytecodeException extends RuntimeException {

	private String message = "bad class file";
	private String where = "";

	public BytecodeException withMessage(String message) {
		this.message = message;
		return this;
	}

	public BytecodeException at(char[] className, ClassLoader loader, LoadingCause cause) {
		where = "class " + new String(className) + " of " + loader + " (" + cause.describe() + "): ";
		return this;
	}

	/** Places the error in a method's code, at a pc (-1: none). */
	public BytecodeException at(String methodName, int pc) {
		where = "method " + methodName + (pc >= 0 ? " at pc " + pc : "") + ": ";
		return this;
	}

	@Override
	public String getMessage() {
		return where + message;
	}
}
