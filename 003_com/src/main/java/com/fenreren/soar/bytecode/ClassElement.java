package com.fenreren.soar.bytecode;

import com.fenreren.tree.model.TreeNode;

/**
 * A type of the class model: a class, an interface or an array class.
 */
public abstract class ClassElement implements TreeNode {

	public abstract boolean isSuperClassType();

	/** True for array classes. */
	public abstract boolean isPrimitive();

	public abstract boolean isInterface();

	public abstract boolean isAbstract();

	public abstract int getMark();

	public abstract void setMark(int mark);

	public abstract int getArrayDepth();

	public abstract void accept(TypeVisitor visitor);
}
