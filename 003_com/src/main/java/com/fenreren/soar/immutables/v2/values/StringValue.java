package com.fenreren.soar.immutables.v2.values;

import com.fenreren.soar.immutables.v2.model.ImmutableNode;
import com.fenreren.util.source.SourceInfo;

/**
 * A string.
 */
public class StringValue implements ImmutableNode {

	public final SourceInfo info;
	public final String characters;

	public StringValue(SourceInfo info, String characters) {
		this.info = info;
		this.characters = characters;
	}
}
