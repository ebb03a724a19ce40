package runtime.util;

/**
 * A mutable int passed by reference (index 0 of an int array).
 */
public class IntRef {

	private final int[] values;

	public IntRef(int length) {
		values = new int[Math.max(length, 1)];
	}

	public int get(int index) {
		return values[index];
	}

	public void set(int index, int value) {
		values[index] = value;
	}
}
