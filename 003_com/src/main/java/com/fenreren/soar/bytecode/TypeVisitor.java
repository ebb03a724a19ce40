package com.fenreren.soar.bytecode;

/**
 * Visits the kinds of types of the class model.
 */
public interface TypeVisitor {

	void visit(SuperClass clazz);

	void visit(Interface clazz);

	void visit(ArrayClassRef clazz);
}
