package fontGenerator;

import java.io.IOException;
import java.io.InputStream;

/** Opens the stream of a font found in a {@link FontSource}. */
public class FontStreamLoader {
	private final FontSource source;
	private final String path;

	public FontStreamLoader(FontSource source, String path) {
		this.source = source;
		this.path = path;
	}

	/** @return A new stream on the font file. */
	public InputStream open() throws IOException {
		return source.open(path);
	}
}
