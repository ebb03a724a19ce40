package fontGenerator;

import com.fenreren.generator.font.format.Font;
import com.ist.microej.font.Range;

public final class FontSpecification extends FontHolder {
	public final String fileName;
	public final String name;
	public final Range[] ranges;
	public final FontGeneratorError context;

	/** Initializes the font file path and the font object. */
	public FontSpecification(Font font, String fileName, Range[] ranges, int bpp, String name,
			FontGeneratorError context) {
		super(font);

		this.ranges = ranges;

		// The bpp is written onto the given Font object itself.
		font.bpp = bpp;

		this.fileName = fileName;
		this.name = name;

		this.context = context;
	}

	/**
	 * Checks the Java font format requirements.
	 *
	 * @param r
	 *            The {@link ErrorReporter} where errors will be reported.
	 * @return {@code true} if all requirements are valid, {@code false} if one of them is invalid.
	 */
	public final boolean check(final ErrorReporter r) {
		if (font == null) {
			// Same code 6 that buildFont logs when a font cannot be found or loaded.
			return this.checkError(r, 6);
		} else {
			if (!this.checkError(r, font.decode())) {
				return false;
			}

			// Runs only after decode succeeded. ranges may be null when none were given.
			if (!this.checkError(r, font.crop(ranges))) {
				return false;
			}
		}

		return true;
	}

	private boolean checkError(final ErrorReporter r, int code) {
		// Returns false exactly when report returns true for the code.
		if (FontGeneratorError.report(r, context, code)) {
			return false;
		}

		return true;
	}

	@Override
	public final String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		final String fileString = fileName != null ? "\n\t- file = " + fileName : "";
		buffer.append(fileString);
		return buffer.toString();
	}
}
