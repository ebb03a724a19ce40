/*
 * Makes sure the path built by the PathFormatter base for a FontGenerator starts with '/', adding
 * one if it is missing; both format overloads cast their argument and call the same helper.
 */
package fontGenerator;

import com.fenreren.generator.FontResource;

public final class AbsolutePathFormatter extends PathFormatter {
	private String absolutePath(FontGenerator font) {
		String path = super.format(font);

		if (path.charAt(0) != '/') {
			return '/' + path;
		}

		return path;
	}

	@Override
	public final String format(final FontResource font) {
		return absolutePath((FontGenerator) font);
	}

	@Override
	public final String format(final Object font) {
		return absolutePath((FontGenerator) font);
	}
}
