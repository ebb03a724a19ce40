package com.fenreren.soar.pool;

/**
 * A pool of constants of the program (strings, class names) that code refers to, named by its symbol.
 */
public class ConstantPool {

	public final String name;

	public ConstantPool(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
