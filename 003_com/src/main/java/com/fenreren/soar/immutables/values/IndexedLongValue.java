package com.fenreren.soar.immutables.values;

import com.fenreren.util.source.SourceInfo;

/**
 * A primitive array element, as its bits.
 */
public class IndexedLongValue extends ElementValue {

	/**
	 * The raw bits, typed by the array's element kind when the entry is made.
	 */
	public final long value;

	public IndexedLongValue(SourceInfo info, int index, long value) {
		super(info, index);
		this.value = value;
	}
}
