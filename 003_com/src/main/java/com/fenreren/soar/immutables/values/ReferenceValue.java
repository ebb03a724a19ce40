package com.fenreren.soar.immutables.values;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.util.source.SourceInfo;

/**
 * A reference field value: an inline string, or a reference to an entry by id.
 */
public class ReferenceValue extends FieldValue {

	public final StringValue string;
	/**
	 * Exactly one of string and unresolved is set, depending on the constructor used. The
	 * reference is resolved by id after every document is read.
	 */
	public final UnresolvedReference unresolved;

	public ReferenceValue(SourceInfo info, FieldInfo field, StringValue string) {
		super(info, field);
		this.string = string;
		this.unresolved = null;
	}

	public ReferenceValue(SourceInfo info, FieldInfo field, String reference) {
		super(info, field);
		this.string = null;
		this.unresolved = new UnresolvedReference(info, reference);
	}
}
