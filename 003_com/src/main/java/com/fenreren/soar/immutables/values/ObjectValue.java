package com.fenreren.soar.immutables.values;

import java.util.ArrayList;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.immutables.model.ImmutableNode;
import com.fenreren.util.source.SourceInfo;

/**
 * An object: its class and the values of its fields.
 */
public class ObjectValue implements ImmutableNode {

	public final SourceInfo info;
	public final RuntimeClass type;
	/**
	 * Fields in order; each one becomes one field initialiser of the entry.
	 */
	public final ArrayList<FieldValue> fields;

	public ObjectValue(SourceInfo info, RuntimeClass type, ArrayList<FieldValue> fields) {
		this.info = info;
		this.type = type;
		this.fields = fields;
	}
}
