/*
 * Resolves each font path against one directory: contains checks for a regular file there,
 * getFilePath joins the names for messages, and open reads it from disk.
 */
package fontGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A {@link FontSource} on a directory. */
public class DirectoryFontSource extends FontSource {
	private final File directory;

	public DirectoryFontSource(File directory) {
		this.directory = directory;
	}

	@Override
	public boolean contains(String path) {
		// A directory with that name counts as absent.
		return new File(directory, path).isFile();
	}

	@Override
	public String getFilePath(String path) {
		return new File(directory, path).getPath();
	}

	@Override
	public InputStream open(String path) throws IOException {
		return new FileInputStream(new File(directory, path));
	}
}
