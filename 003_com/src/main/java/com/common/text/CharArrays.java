package com.common.text;

/**
 * Searches in char arrays.
 */
public class CharArrays {

	/** Position of the last occurrence of c in chars, -1 when absent. */
	public static int positionOf(char[] chars, char c) {
		int i = chars.length;
		while (--i >= 0 && chars[i] != c);
		return i;
	}
}
