/*
 * A class the immutables declare, created from its source name and bound to a classifier later by
 * resolve; until then classifier is null, and resolve may rebind it.
 */
package com.fenreren.soar.immutables.model.node;

import com.fenreren.soar.bytecode.Classifier;
import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * A class the immutables declare, bound to its classifier.
 */
public class TypeDeclaration extends Element {

	public TypeName className;
	public Classifier classifier;

	public TypeDeclaration(TypeName className) {
		this.className = className;
	}

	public void resolve(Classifier classifier) {
		this.classifier = classifier;
	}

	@Override
	public void accept(ImmutablesVisitor visitor) {
		visitor.visit(this);
	}
}
