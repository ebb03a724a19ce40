package com.fenreren.soar.immutables.values;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.immutables.model.ImmutableNode;
import com.fenreren.util.source.SourceInfo;

/**
 * A class.
 */
public class ClassValue implements ImmutableNode {

	public final SourceInfo info;
	/**
	 * A class is referenced by name only; no entry is made of it.
	 */
	public final RuntimeClass type;

	public ClassValue(SourceInfo info, RuntimeClass type) {
		this.info = info;
		this.type = type;
	}
}
