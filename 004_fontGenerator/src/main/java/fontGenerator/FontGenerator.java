package fontGenerator;

import com.fenreren.generator.FontResource;
import com.fenreren.generator.font.format.Font;

/**
 * Defines how a font should be created.
 *
 * @see #build(FontSpecification, ErrorReporter)
 */
public abstract class FontGenerator implements FontResource {
	private final String filePath;
	private final String resourcePath;

	/**
	 * The font will be saved in the given file path.
	 *
	 * @param filePath
	 *            The path where the font will be saved.
	 * @param resourcePath
	 *            The font path, the caller application parameter that will be used to access the font resource.
	 */
	protected FontGenerator(final String filePath, final String resourcePath) {
		this.filePath = filePath;
		this.resourcePath = resourcePath;
	}

	/**
	 * Returns the font implementation to use.
	 *
	 * @return The font implementation.
	 */
	protected abstract Font newFont();

	/**
	 * Generates the file.
	 *
	 * @param font
	 *            The font to generate.
	 * @param r
	 *            A report for errors.
	 * @param context
	 *            A context for i18n messages.
	 * @return {@code true} if the file was generated, else {@code false} in case of error.
	 */
	protected abstract boolean generate(Font font, ErrorReporter r, ErrorContext context);

	@Override
	public final String getResourcePath() {
		return resourcePath;
	}

	public final String getFilePath() {
		return filePath;
	}

	public final boolean build(final FontSpecification spec, final ErrorReporter r) {
		if (!spec.check(r)) {
			return false;
		}

		// Compute the font character data or return
		Font font = newFont();
		if (FontGeneratorError.report(r, spec.context, font.clone(spec.font))) {
			return false;
		}

		return this.generate(font, r, spec.context);
	}
}
