package com.fenreren.soar.immutables.values;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.util.source.SourceInfo;

/**
 * A primitive field value, as its bits.
 */
public class LongFieldValue extends FieldValue {

	/**
	 * The raw bits, typed by the first character of the field's descriptor.
	 */
	public final long value;

	public LongFieldValue(SourceInfo info, FieldInfo field, long value) {
		super(info, field);
		this.value = value;
	}
}
