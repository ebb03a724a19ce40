/*
 * An entry whose elements are the field initializers of an object; it passes 0 as its kind where
 * an array entry passes ARRAY.
 */
package com.fenreren.soar.immutables.model.node;

import com.classfile.core.model.types.TypeDescriptor;
import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * An object entry: the values of its fields.
 */
public class ObjectEntry extends Entry {

	public FieldInit[] fields;

	public ObjectEntry(char[] label, TypeDescriptor type, FieldInit[] fields) {
		super(label, 0, type);
		this.fields = fields;
	}

	@Override
	public void accept(ImmutablesVisitor visitor) {
		visitor.visit(this);
	}
}
