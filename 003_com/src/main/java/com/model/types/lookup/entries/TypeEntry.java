package com.model.types.lookup.entries;

/**
 * A type named by an input: its internal name (interned) and, once bound, its class.
 */
public class TypeEntry {

	public final char[] name;
	public Object runtimeClass;

	public TypeEntry(char[] name) {
		this.name = name;
	}
}
