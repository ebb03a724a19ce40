package com.fenreren.soar.immutables.values;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.util.source.SourceInfo;

/**
 * The value of a field of an object.
 */
public abstract class FieldValue {

	public final SourceInfo info;
	/**
	 * The field set; its descriptor's first character types a primitive value.
	 */
	public final FieldInfo field;

	protected FieldValue(SourceInfo info, FieldInfo field) {
		this.info = info;
		this.field = field;
	}
}
