package com.fenreren.soar.tools;

import java.util.ArrayDeque;

/**
 * The labels of the entries being linked, innermost last: where an error arises.
 */
public class LabelStack {

	private final ArrayDeque<char[]> labels = new ArrayDeque<char[]>();

	public void push(char[] label) {
		labels.push(label);
	}

	public void pop() {
		labels.pop();
	}
}
