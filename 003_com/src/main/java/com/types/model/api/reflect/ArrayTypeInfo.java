package com.types.model.api.reflect;

/**
 * An array type.
 */
public interface ArrayTypeInfo extends TypeInfo {

	/** The element type, or null for arrays of primitives. */
	TypeInfo getComponentType();
}
