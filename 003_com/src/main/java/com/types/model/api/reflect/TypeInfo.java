package com.types.model.api.reflect;

/**
 * A type: its code in mangled names ('L' classes, 'A' arrays).
 */
public interface TypeInfo {

	/**
	 * This is the code of the type's own kind: any array gives 'A'.
	 */
	char getTypeCode();
}
