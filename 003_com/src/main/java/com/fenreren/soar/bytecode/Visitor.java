package com.fenreren.soar.bytecode;

/**
 * Visits the members of the class model.
 */
public abstract class Visitor {

	public abstract void visit(Method method);
}
