package com.fenreren.soar.immutables.values;

import com.fenreren.soar.immutables.model.ImmutableNode;
import com.fenreren.util.source.SourceInfo;

/**
 * An entry of a document under its id: a value (null for a null entry), or an alias of another entry's id.
 */
public class NamedEntry extends UnresolvedReference {

	public final String id;
	public final ImmutableNode value;
	private final boolean isPrivate;

	public NamedEntry(SourceInfo info, String id, ImmutableNode value, boolean isPrivate) {
		super(info, null);
		this.id = id;
		this.value = value;
		this.isPrivate = isPrivate;
		// A value entry is its own target, so resolving a reference to it stops here.
		this.target = this;
	}

	/**
	 * An alias holds no value; its target is found only by resolution.
	 */
	public NamedEntry(SourceInfo info, String id, String aliasedObject, boolean isPrivate) {
		super(info, aliasedObject);
		this.id = id;
		this.value = null;
		this.isPrivate = isPrivate;
	}

	public boolean isPrivate() {
		return isPrivate;
	}
}
