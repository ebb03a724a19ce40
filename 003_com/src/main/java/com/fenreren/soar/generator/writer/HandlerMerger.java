package com.fenreren.soar.generator.writer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fenreren.soar.bytecode.ExceptionHandler;
import com.fenreren.soar.bytecode.Method;

/**
 * Merges the sorted handlers of a method: a handler with the catch type and targets of the one before it
 * extends its range.
 */
public class HandlerMerger {

	public ExceptionHandler[] merged;
	private final ExceptionHandler[] handlers;

	public HandlerMerger(ExceptionHandler[] handlers) {
		this.handlers = handlers;
	}

	public void merge(Method method) {
		List<ExceptionHandler> result = new ArrayList<ExceptionHandler>();
		for (ExceptionHandler h : handlers) {
			ExceptionHandler last = result.isEmpty() ? null : result.get(result.size() - 1);
			if (last == null || last.catchType != h.catchType
					|| !Arrays.equals(last.targets, h.targets)) {
				result.add(h);
			}
		}
		merged = result.toArray(new ExceptionHandler[0]);
	}
}
