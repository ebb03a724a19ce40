package com.fenreren.soar.immutables.model.node;

/**
 * A class name as written in the source.
 */
public class TypeName {

	private final char[] chars;

	public TypeName(char[] chars) {
		this.chars = chars;
	}

	public char[] chars() {
		return chars;
	}
}
