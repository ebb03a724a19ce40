package ej.microui;

/**
 * Error of the MicroUI library, with its error code (-4 a resource not found, -5 an invalid font, -6 a font
 * error at run time, -11 no font).
 */
public class MicroUIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with the given error code.
	 *
	 * @param errorCode
	 *            the error code.
	 */
	public MicroUIException(int errorCode) {
		this(errorCode, null);
	}

	/**
	 * Creates an exception with the given error code and message.
	 *
	 * @param errorCode
	 *            the error code.
	 * @param message
	 *            what the error is about, such as a resource path.
	 */
	public MicroUIException(int errorCode, String message) {
		super("MicroUI error " + errorCode + (message == null ? "" : ": " + message));
	}

	/**
	 * Checks a resource path: it must be absolute (start with '/').
	 *
	 * @param path
	 *            the resource path.
	 * @return the path.
	 * @throws NullPointerException
	 *             if <code>path</code> is <code>null</code>.
	 * @throws MicroUIException
	 *             if the path is not absolute.
	 */
	public static String checkResourcePath(String path) {
		if (!path.startsWith("/")) {
			throw new MicroUIException(-4, path);
		}
		return path;
	}
}
