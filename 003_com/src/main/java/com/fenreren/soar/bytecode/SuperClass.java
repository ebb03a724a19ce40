package com.fenreren.soar.bytecode;

import com.fenreren.soar.classfile.ClassFile;

/**
 * A class that is not an interface.
 */
public class SuperClass extends RuntimeClass {

	public SuperClass(ClassFile classData, char[] name, SuperClass superClass, ClassLoader loader, LoadingCause cause) {
		super(classData, name, superClass, loader, cause);
	}

	@Override
	public boolean isSuperClassType() {
		return true;
	}

	@Override
	public void accept(TypeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean canCastTo(RuntimeClass rc) {
		return isSubtype(this, rc);
	}

	@Override
	public boolean canAssignTo(RuntimeClass rc) {
		return isSubtype(this, rc);
	}

	/** True when rc is c, one of its super classes or one of its interfaces. */
	static boolean isSubtype(RuntimeClass c, RuntimeClass rc) {
		if (c.isSubclassOf(rc)) {
			return true;
		}
		for (Interface itf : c.allInterfaces) {
			if (itf == rc) {
				return true;
			}
		}
		return false;
	}
}
