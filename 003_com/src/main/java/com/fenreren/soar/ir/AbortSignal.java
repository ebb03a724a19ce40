package com.fenreren.soar.ir;

/**
 * Stops a walk over the IR early; thrown and caught by the walk itself, so it carries no stack trace.
 */
public class AbortSignal extends RuntimeException {

	public static final AbortSignal INSTANCE = new AbortSignal();

	private AbortSignal() {
		super(null, null, false, false);
	}
}
