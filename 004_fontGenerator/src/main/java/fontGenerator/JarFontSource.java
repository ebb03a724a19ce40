/*
 * Looks up font paths as entries of one zip or jar file, opening the archive anew on every call.
 */
package fontGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** A {@link FontSource} on a jar (or zip) file. */
public class JarFontSource extends FontSource {
	private final File jar;

	public JarFontSource(File jar) {
		this.jar = jar;
	}

	@Override
	public boolean contains(String path) {
		// Any failure to open the archive counts as absent.
		try (ZipFile zip = new ZipFile(jar)) {
			return zip.getEntry(path) != null;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public String getFilePath(String path) {
		// The jar path, then !/ and the entry name; used in messages.
		return jar.getPath() + "!/" + path;
	}

	@Override
	public InputStream open(String path) throws IOException {
		try (ZipFile zip = new ZipFile(jar)) {
			ZipEntry entry = zip.getEntry(path);
			if (entry == null) {
				throw new IOException(getFilePath(path));
			}
			try (InputStream in = zip.getInputStream(entry)) {
				// The entry is read fully into memory so the returned stream outlives the closed
				// archive.
				return new ByteArrayInputStream(in.readAllBytes());
			}
		}
	}
}
