/*
 * Holds the model's top-level entries in a mutable array; accepting a visitor calls it once, for
 * the table only.
 */
package com.fenreren.soar.immutables.model.node;

import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * The entries of an immutables model.
 */
public class ImmutablesTable {

	public Entry[] entries;

	public ImmutablesTable(Entry[] entries) {
		this.entries = entries;
	}

	public void accept(ImmutablesVisitor visitor) {
		visitor.visit(this);
	}
}
