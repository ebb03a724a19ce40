package com.fenreren.soar.immutables.v2.values;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.immutables.v2.model.ImmutableNode;
import com.fenreren.util.source.SourceInfo;

/**
 * A class.
 */
public class ClassValue implements ImmutableNode {

	public final SourceInfo info;
	public final RuntimeClass type;

	public ClassValue(SourceInfo info, RuntimeClass type) {
		this.info = info;
		this.type = type;
	}
}
