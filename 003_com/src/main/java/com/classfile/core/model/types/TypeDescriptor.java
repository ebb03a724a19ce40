package com.classfile.core.model.types;

/**
 * The type of a linked value: a primitive base type, or a class or array class with its dimensions.
 */
public class TypeDescriptor {

	/** Base types; a class is REFERENCE. */
	public static final int REFERENCE = 0, BOOLEAN = 1, BYTE = 2, CHAR = 3, INT = 4, LONG = 5, SHORT = 6,
			FLOAT = 7, DOUBLE = 8;

	public final int baseType;
	/** 0 for a primitive or a class, the number of [ of an array. */
	public final int dimensions;
	/** The class model's class (RuntimeClass), for classes and arrays. */
	public final Object resolvedClass;

	public TypeDescriptor(int baseType, int dimensions, Object resolvedClass) {
		this.baseType = baseType;
		this.dimensions = dimensions;
		this.resolvedClass = resolvedClass;
	}

	public boolean isPrimitive() {
		return dimensions == 0 && baseType != REFERENCE;
	}

	/** @return the bytes a value of the base type takes (4 for a reference) */
	public static int sizeOf(int baseType) {
		switch (baseType) {
		case BOOLEAN: case BYTE: return 1;
		case CHAR: case SHORT: return 2;
		case LONG: case DOUBLE: return 8;
		default: return 4;
		}
	}
}
