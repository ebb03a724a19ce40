package com.ist.microej.font;

/** A range of character codes, both bounds included. */
public class Range {
	public final int first;
	public final int last;

	public Range(int first, int last) {
		this.first = first;
		this.last = last;
	}

	/** @return {@code true} if {@code code} lies in this range. */
	public boolean contains(int code) {
		return code >= first && code <= last;
	}
}
