/*
 * Stand-in for the device class library's java.lang.Exception.
 */
package java.lang;

public class Exception extends Throwable {

	public Exception() {
	}

	public Exception(String message) {
		super(message);
	}
}
