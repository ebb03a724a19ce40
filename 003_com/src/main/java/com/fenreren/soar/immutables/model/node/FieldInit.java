package com.fenreren.soar.immutables.model.node;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * The value of a field of an object entry.
 */
public class FieldInit extends Element {

	public FieldInfo field;
	public Element value;

	public FieldInit(FieldInfo field, Element value) {
		this.field = field;
		this.value = value;
	}

	@Override
	public void accept(ImmutablesVisitor visitor) {
		visitor.visit(this);
	}
}
