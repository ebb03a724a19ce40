package com.fenreren.soar.immutables.values;

import com.fenreren.util.source.SourceInfo;

/**
 * An element of an array, at its index.
 */
public abstract class ElementValue {

	public final SourceInfo info;
	/**
	 * The builder places elements by list order and does not read this index.
	 */
	public final int index;

	protected ElementValue(SourceInfo info, int index) {
		this.info = info;
		this.index = index;
	}
}
