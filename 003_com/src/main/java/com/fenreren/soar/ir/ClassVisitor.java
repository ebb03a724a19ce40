package com.fenreren.soar.ir;

import com.fenreren.soar.bytecode.ArrayClassRef;
import com.fenreren.soar.bytecode.Interface;
import com.fenreren.soar.bytecode.SuperClass;

/**
 * Visits the classes of the class model by their kind.
 */
public interface ClassVisitor {

	void visitSuperClass(SuperClass clazz);

	void visitInterface(Interface intface);

	void visitArrayClass(ArrayClassRef arrayClass);
}
