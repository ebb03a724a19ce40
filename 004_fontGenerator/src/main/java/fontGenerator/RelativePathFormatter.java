/*
 * Removes one leading '/' from the path the PathFormatter base builds for a FontGenerator, so
 * "/a/b" becomes "a/b"; both format overloads cast their argument and share the helper.
 */
package fontGenerator;

import com.fenreren.generator.FontResource;

public final class RelativePathFormatter extends PathFormatter {
	private String relativePath(FontGenerator font) {
		String path = super.format(font);

		if (path.charAt(0) == '/') {
			return path.substring(1);
		}

		return path;
	}

	@Override
	public final String format(final FontResource font) {
		return relativePath((FontGenerator) font);
	}

	@Override
	public final String format(final Object font) {
		return relativePath((FontGenerator) font);
	}
}
