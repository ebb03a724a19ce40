/*
 * A leaf node: a primitive value paired with its type descriptor, neither checked against the
 * other; accept passes it to the visitor's Constant overload.
 */
package com.fenreren.soar.immutables.model.node;

import com.classfile.core.model.constants.ConstantValue;
import com.classfile.core.model.types.TypeDescriptor;
import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * A primitive value.
 */
public class Constant extends Element {

	public TypeDescriptor type;
	public ConstantValue value;

	public Constant(TypeDescriptor type, ConstantValue value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public void accept(ImmutablesVisitor visitor) {
		visitor.visit(this);
	}
}
