/*
 * An array entry, labelled and typed like other entries and tagged ARRAY for its superclass.
 */
package com.fenreren.soar.immutables.model.node;

import com.classfile.core.model.types.TypeDescriptor;
import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * An array entry: its elements in order.
 */
public class ArrayEntry extends Entry {

	public int length;
	public Element[] elements;

	public ArrayEntry(char[] label, TypeDescriptor type, Element[] elements) {
		super(label, ARRAY, type);
		// The length is the element count at construction, so the elements array must not be null.
		this.length = elements.length;
		this.elements = elements;
	}

	@Override
	public void accept(ImmutablesVisitor visitor) {
		visitor.visit(this);
	}
}
