/*
 * Stand-in for the device class library's java.lang.Throwable: an exception with its message.
 */
package java.lang;

public class Throwable {

	private final String message;

	public Throwable() {
		this(null);
	}

	public Throwable(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
