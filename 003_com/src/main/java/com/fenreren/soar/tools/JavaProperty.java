package com.fenreren.soar.tools;

/**
 * A property of the program, written with its class descriptors.
 */
public class JavaProperty {

	public final String key;
	public final String value;

	public JavaProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
