package com.fenreren.soar.emit.context;

/**
 * What code is being written: the class and the method, named in error reports.
 */
public class Context {

	public Object owner;
	public Object method;

	public Context(Object owner, Object method) {
		this.owner = owner;
		this.method = method;
	}
}
