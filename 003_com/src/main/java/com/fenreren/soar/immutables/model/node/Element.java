package com.fenreren.soar.immutables.model.node;

import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * A node of an entry: a field value, an array element...
 */
public abstract class Element {

	public abstract void accept(ImmutablesVisitor visitor);
}
