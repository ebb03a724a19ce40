package com.fenreren.soar.errors;

import java.util.ArrayList;
import java.util.List;

import com.fenreren.util.source.SourceInfo;

import ist.generic.error.ErrorSink;

/**
 * The errors reported while reading a program's inputs, each with where it arose.
 */
public class ErrorList implements ErrorSink {

	public final List<String> messages = new ArrayList<String>();

	public void report(SourceInfo where, Object problem) {
		messages.add(where.source + ":" + where.line + ": " + (problem instanceof Throwable
				? ((Throwable) problem).getMessage() : problem));
	}

	/** Reports a problem of an input file; warnings are not kept. */
	@Override
	public void report(SourceInfo where, String message, boolean warning) {
		if (!warning) {
			report(where, message);
		}
	}

	/** Reports a problem with no place. */
	public void report(Object problem) {
		messages.add(String.valueOf(problem));
	}

	public boolean hasErrors() {
		return !messages.isEmpty();
	}
}
