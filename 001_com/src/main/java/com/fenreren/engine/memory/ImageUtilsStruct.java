package com.fenreren.engine.memory;

/**
 * The backend's state of an image read, draw, set or copy, handed back to its platformImageUtils* methods.
 */
public class ImageUtilsStruct {

	/** Whether both are the same object. */
	public static boolean isEqual(Object a, Object b) {
		// Comparison is by identity, not equals, and two nulls compare as equal.
		return a == b;
	}
}
