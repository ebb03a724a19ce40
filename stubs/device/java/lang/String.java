/*
 * Stand-in for the device class library's java.lang.String: the characters of a string constant.
 */
package java.lang;

public final class String {

	private final char[] value;

	public String(char[] value) {
		this.value = value;
	}

	public int length() {
		return value.length;
	}

	public char charAt(int index) {
		return value[index];
	}
}
