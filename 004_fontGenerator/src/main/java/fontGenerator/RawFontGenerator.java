/*
 * Turns a RawFont into bytes, with or without a header, and writes them to this generator's file
 * path. Failures go to the ErrorReporter and give false instead of an exception. newFont creates
 * the RawFont that generate later casts.
 */
package fontGenerator;

import com.fenreren.generator.font.format.Font;
import com.fenreren.generator.font.format.RawFont;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A {@link FontGenerator} that generates a raw font. */
public final class RawFontGenerator extends FontGenerator {
	private final boolean includeHeader;

	public RawFontGenerator(String filePath, String resourcePath, boolean includeHeader) {
		// Both paths get a "_raw" suffix, so "out/font" becomes "out/font_raw".
		super(filePath + "_raw", resourcePath + "_raw");

		this.includeHeader = includeHeader;
	}

	@Override
	protected final Font newFont() {
		return new RawFont();
	}

	@Override
	protected final boolean generate(final Font font, final ErrorReporter r, ErrorContext context) {
		byte[] data;
		try {
			data = ((RawFont) font).toBytes(this.includeHeader);
		} catch (FontGeneratorError error) {
			r.report(error);
			return false;
		}

		// Null data means there is nothing to write, so this fails without reporting anything.
		if (data == null) {
			return false;
		}

		// Write to the output stream
		FileOutputStream out = null;
		try {
			File file = new File(getFilePath());
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
		} catch (final IOException e) {
			r.report(context.fileError(getFilePath()));
			return false;
		} finally {
			try {

				// Errors from close are ignored, so a write that succeeded still returns true.
				if (out != null) {
					out.close();
				}
			} catch (final IOException e) {
			}
		}

		return true;
	}
}
