/*
 * Stand-in for the device class library's java.lang.Error.
 */
package java.lang;

public class Error extends Throwable {

	public Error() {
	}

	public Error(String message) {
		super(message);
	}
}
