package com.fenreren.util;

/**
 * Internal consistency checks: a failed check is a bug of the tool, not of its input.
 */
public class Assert
{
	/**
	 * Check that a condition the code relies on holds.
	 * @param condition - The condition.
	 * @throws AssertionError If the condition is false.
	 */
	public static void check(boolean condition) {
		if (!condition)
			throw new AssertionError();
	}
}
