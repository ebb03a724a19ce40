package com.fenreren.soar.bytecode;

/**
 * Visits the members of the class model.
 */
public abstract class Visitor {

	/** Visits a method; does nothing unless overridden. */
	public void visit(Method method) {
	}
}
