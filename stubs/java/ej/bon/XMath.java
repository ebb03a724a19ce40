package ej.bon;

/**
 * Stand-in for the BON extra maths (MicroEJ ej.bon).
 */
public class XMath {

	/** The value brought into [min, max]. */
	public static int limit(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
