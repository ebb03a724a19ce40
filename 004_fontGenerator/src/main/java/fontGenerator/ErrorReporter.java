package fontGenerator;

/** Receives the errors met while fonts are built and generated. */
public interface ErrorReporter {
	/**
	 * Reports an error.
	 *
	 * @param error
	 *            The error, with its code and the argument it is about.
	 */
	void report(ErrorContext error);
}
