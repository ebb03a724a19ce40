package ist.generic.error;

import com.fenreren.util.source.SourceInfo;

/**
 * Receives the errors and warnings a tool finds in its input.
 */
public interface ErrorSink
{
	/**
	 * Take one diagnostic.
	 * @param where - Where in the input it was found, or {@code null} when unknown.
	 * @param message - What was found.
	 * @param warning - {@code true} for a warning, {@code false} for an error.
	 */
	void report(SourceInfo where, String message, boolean warning);
}
