package com.fenreren.soar.generator.layout;

import com.fenreren.soar.bytecode.Method;

/**
 * The methods a type lists by name and descriptor.
 */
public class AttributeSet {

	public final Method[] entries;

	public AttributeSet(Method[] entries) {
		// The array is kept as given, not copied.
		this.entries = entries;
	}
}
