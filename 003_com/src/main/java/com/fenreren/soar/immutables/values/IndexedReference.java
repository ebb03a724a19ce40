package com.fenreren.soar.immutables.values;

import com.fenreren.util.source.SourceInfo;

/**
 * A reference array element: an inline string, or a reference to an entry by id.
 */
public class IndexedReference extends ElementValue {

	/**
	 * Exactly one of string and unresolved is set, depending on the constructor used.
	 */
	public final StringValue string;
	public final UnresolvedReference unresolved;

	public IndexedReference(SourceInfo info, int index, StringValue string) {
		super(info, index);
		this.string = string;
		this.unresolved = null;
	}

	public IndexedReference(SourceInfo info, int index, String reference) {
		super(info, index);
		this.string = null;
		// Resolved by id once every document is read; it stays unresolved if that fails.
		this.unresolved = new UnresolvedReference(info, reference);
	}
}
