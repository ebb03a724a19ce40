package com.fenreren.soar.immutables.values;

import com.fenreren.soar.immutables.model.ImmutableNode;
import com.fenreren.util.source.SourceInfo;

/**
 * A string.
 */
public class StringValue implements ImmutableNode {

	public final SourceInfo info;
	/**
	 * Each StringValue gets its own entry, even when its characters equal another's.
	 */
	public final String characters;

	public StringValue(SourceInfo info, String characters) {
		this.info = info;
		this.characters = characters;
	}
}
