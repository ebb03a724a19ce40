package com.fenreren.tools;

import java.util.Arrays;

/**
 * Array helpers of the MicroUI library.
 */
public class ArrayTools {

	private ArrayTools() {
	}

	/**
	 * Returns a copy of the array with the element added at its end.
	 */
	public static <T> T[] add(T[] array, T element) {
		T[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}

	/**
	 * Returns a new array holding the elements of both arrays, in order.
	 */
	public static <T> T[] add(T[] array, T[] elements) {
		T[] result = Arrays.copyOf(array, array.length + elements.length);
		System.arraycopy(elements, 0, result, array.length, elements.length);
		return result;
	}

	/**
	 * Checks that <code>length</code> elements from <code>offset</code> lie in an array of
	 * <code>arrayLength</code> elements.
	 *
	 * @throws ArrayIndexOutOfBoundsException
	 *             if they don't.
	 */
	public static void checkArrayBounds(int arrayLength, int offset, int length) {
		if (offset < 0 || length < 0 || offset > arrayLength - length) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}
}
