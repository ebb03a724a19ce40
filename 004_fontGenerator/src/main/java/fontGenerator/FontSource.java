package fontGenerator;

import java.io.IOException;
import java.io.InputStream;

/** A place (directory or jar) where source fonts are looked up by path. */
public abstract class FontSource {
	/** @return {@code true} if the source holds a file at {@code path}. */
	public abstract boolean contains(String path);

	/** @return The full path of the file at {@code path}. */
	public abstract String getFilePath(String path);

	/** @return A new stream on the file at {@code path}. */
	public abstract InputStream open(String path) throws IOException;
}
