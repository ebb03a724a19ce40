package fontGenerator;

import java.io.PrintStream;

/** Writes errors and warnings with the list file and line they come from. */
public class ErrorLogger implements ErrorReporter {
	private final PrintStream out;
	private String file;
	private int line;

	/**
	 * Creates a logger.
	 *
	 * @param out
	 *            Where the messages are written.
	 */
	public ErrorLogger(PrintStream out) {
		this.out = out;
	}

	/** Sets the list file and line of the next messages. */
	public void setContext(String file, int line) {
		this.file = file;
		this.line = line;
	}

	/** Writes a message. */
	public void log(ErrorContext error) {
		out.println(file + ":" + line + ": " + (error.isWarning() ? "warning: " : "error: ") + error.getMessage());
	}

	@Override
	public void report(ErrorContext error) {
		log(error);
	}
}
