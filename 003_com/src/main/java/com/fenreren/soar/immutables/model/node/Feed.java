package com.fenreren.soar.immutables.model.node;

import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * A node that writes nothing.
 */
public class Feed extends Element {

	@Override
	public void accept(ImmutablesVisitor visitor) {
		visitor.visit(this);
	}
}
