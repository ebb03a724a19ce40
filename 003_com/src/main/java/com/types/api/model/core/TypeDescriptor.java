package com.types.api.model.core;

import com.types.model.api.reflect.TypeInfo;

/**
 * A named type and its subtype relation.
 */
public interface TypeDescriptor extends TypeInfo {

	/**
	 * Names and descriptors are handed out as char arrays, not Strings.
	 */
	char[] getNameChars();

	char[] getDescriptor();

	boolean isSubtypeOf(TypeDescriptor type);

	boolean isSupertypeOf(TypeDescriptor type);
}
