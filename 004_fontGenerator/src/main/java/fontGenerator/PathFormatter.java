package fontGenerator;

import com.fenreren.generator.FontResource;

/** Formats the resource path of a font. */
public abstract class PathFormatter {
	/** @return The resource path of {@code font}, as it is. */
	public String format(FontResource font) {
		return font.getResourcePath();
	}

	/** @return The formatted resource path of {@code font}, a {@link FontResource}. */
	public abstract String format(Object font);
}
