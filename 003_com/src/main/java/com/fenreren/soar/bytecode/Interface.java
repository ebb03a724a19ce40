package com.fenreren.soar.bytecode;

import com.fenreren.soar.classfile.ClassFile;

/**
 * An interface; its super class is java/lang/Object, as its class file says.
 */
public class Interface extends RuntimeClass {

	public Interface(ClassFile classData, char[] name, SuperClass superClass, ClassLoader loader, LoadingCause cause) {
		super(classData, name, superClass, loader, cause);
	}

	/** The interface's id: the constant its dispatch tables are keyed by. */
	public int getConstantValue() {
		return getId();
	}

	@Override
	public boolean isInterface() {
		return true;
	}

	@Override
	public void accept(TypeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean canCastTo(RuntimeClass rc) {
		return SuperClass.isSubtype(this, rc);
	}

	@Override
	public boolean canAssignTo(RuntimeClass rc) {
		return SuperClass.isSubtype(this, rc);
	}
}
