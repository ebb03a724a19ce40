/*
 * A reference to a class by its source name; bind sets the classifier afterwards, and classifier
 * stays null until that call.
 */
package com.fenreren.soar.immutables.model.node;

import com.fenreren.soar.bytecode.Classifier;
import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * A reference to a class, by its classifier.
 */
public class TypeRef extends Element {

	public TypeName typeName;
	public Classifier classifier;

	public TypeRef(TypeName typeName) {
		this.typeName = typeName;
	}

	public void bind(Classifier classifier) {
		this.classifier = classifier;
	}

	@Override
	public void accept(ImmutablesVisitor visitor) {
		visitor.visit(this);
	}
}
