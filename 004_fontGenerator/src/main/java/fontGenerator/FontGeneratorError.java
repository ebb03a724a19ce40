package fontGenerator;

/** The error context of one argument of a font list line, also thrown when a font cannot be generated. */
public class FontGeneratorError extends ErrorContext {
	/**
	 * Creates the context of an argument.
	 *
	 * @param argument
	 *            The argument the errors will be about.
	 */
	public FontGeneratorError(String argument) {
		super(argument);
	}

	/**
	 * Creates an error with its code and detail.
	 *
	 * @param argument
	 *            The argument the error is about.
	 * @param errorCode
	 *            The error code.
	 * @param detail
	 *            The detail of the error.
	 */
	public FontGeneratorError(String argument, int errorCode, String detail) {
		super(argument);
		this.errorCode = errorCode;
		this.detail = detail;
	}

	/**
	 * Reports the error {@code code} of {@code context}, if any.
	 *
	 * @return {@code true} if an error was reported ({@code code} is not 0).
	 */
	public static boolean report(ErrorReporter r, FontGeneratorError context, int code) {
		if (code == 0) {
			return false;
		}
		context.errorCode = code;
		r.report(context);
		return true;
	}

	/**
	 * Returns this context as the error of a value that cannot be parsed.
	 *
	 * @param message
	 *            Why the value cannot be parsed.
	 * @return This context.
	 */
	public ErrorContext invalidValue(String message) {
		errorCode = INVALID_VALUE;
		detail = message;
		return this;
	}
}
