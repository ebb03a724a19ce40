package com.fenreren.soar.immutables.values;

import com.fenreren.util.source.SourceInfo;

/**
 * A reference by id to a named entry, resolved once every document is read.
 */
public class UnresolvedReference {

	public final SourceInfo info;
	/** The id referenced. */
	public final String reference;
	/** The entry it names, once resolved. */
	public NamedEntry target;

	/**
	 * target starts null and stays null when resolution fails; a null reference is then written.
	 */
	public UnresolvedReference(SourceInfo info, String reference) {
		this.info = info;
		this.reference = reference;
	}
}
