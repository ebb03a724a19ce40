package fontGenerator;

/**
 * An error (or warning) about one argument of a font list line: {@link #errorCode} selects the message.
 */
public class ErrorContext extends Exception {
	/** Code of a file that cannot be written. */
	public static final int FILE_ERROR = 5;
	/** Code of an argument whose value cannot be parsed. */
	public static final int INVALID_VALUE = 16;

	/** The error code, 0 when there is no error. */
	public int errorCode;
	/** The argument (or file) the error is about. */
	protected final String argument;
	/** Extra detail on the error, or {@code null}. */
	protected String detail;

	/**
	 * Creates the context of an argument.
	 *
	 * @param argument
	 *            The argument the errors will be about.
	 */
	public ErrorContext(String argument) {
		this.argument = argument;
	}

	/**
	 * Returns the error of a file that cannot be written.
	 *
	 * @param path
	 *            The path of the file.
	 * @return The error.
	 */
	public ErrorContext fileError(String path) {
		ErrorContext error = new ErrorContext(path);
		error.errorCode = FILE_ERROR;
		return error;
	}

	/** @return {@code true} if this is only a warning: the font is still built. */
	public boolean isWarning() {
		return errorCode == 7;
	}

	@Override
	public String getMessage() {
		switch (errorCode) {
		case FILE_ERROR:
			return "cannot write the file " + argument;
		case 6:
			return "cannot find or read the font " + argument;
		case 7:
			return "only path:ranges:bpp are read, ignored " + argument;
		case INVALID_VALUE:
			return "invalid value " + argument + ": " + detail;
		case 17:
			return "bits per pixel must be 1, 2, 4 or 8, not " + argument;
		case 18:
			return "no character of the font " + argument + " is in its ranges";
		default:
			return argument + ": " + (detail != null ? detail : "error " + errorCode);
		}
	}
}
