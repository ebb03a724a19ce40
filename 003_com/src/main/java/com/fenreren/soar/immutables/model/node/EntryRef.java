package com.fenreren.soar.immutables.model.node;

import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * A reference to an entry, or null.
 */
public class EntryRef extends Element {

	public Entry entry;

	public EntryRef(Entry entry) {
		this.entry = entry;
	}

	@Override
	public void accept(ImmutablesVisitor visitor) {
		visitor.visit(this);
	}
}
