package fontGenerator;

import com.fenreren.generator.font.format.Font;
import com.fenreren.generator.font.format.StandardFont;
import com.ist.microej.font.Range;
import com.ist.microej.font.RangesHelper;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * This object builds {@link FontSpecification} that define the font generation process.
 * <p>
 * {@link #logger} is the object that will log all errors.
 */
public final class FontSpecificationBuilder {
	/** The supported <code>bits per pixel</code> (BPP). */
	private static final int[] bppValues = {1, 2, 4, 8};
	private final ErrorLogger logger;

	/**
	 * Initializes the builder.
	 * 
	 * @param logger
	 *            The {@link ErrorLogger} where errors will be written.
	 */
	public FontSpecificationBuilder(ErrorLogger logger) {
		this.logger = logger;
	}

	/**
	 * Returns the {@link FontSpecification} that should be created.
	 * 
	 * @param buildDescriptor
	 *            The {@link FontDescriptor} to build the {@link FontSpecification} from.
	 * @return The {@link FontSpecification}, or {@code null} in case of error.
	 */
	public final FontSpecification buildFont(FontDescriptor buildDescriptor) {
		DescriptorContext context = buildDescriptor.getContext();

		// Set first so every later log carries the descriptor's file and line.
		this.logger.setContext(context.file, context.line);

		FontSource[] sources = buildDescriptor.getSources();
		String[] args = buildDescriptor.getArguments();
		ErrorContext[] messages = buildDescriptor.getErrorContexts();

		// Extra arguments are logged with code 7, but building continues with the first three.
		if (args.length > 3) {
			messages[3].errorCode = 7;
			this.logger.log(messages[3]);
		}

		String fontPath = args[0];
		if (fontPath.startsWith("/")) {
			// Remove lead "/" because it is not required for the filter
			fontPath = fontPath.substring(1, fontPath.length());
		}

		// Sources are tried in order and the first one containing the path is used. A load failure
		// there returns null without trying later sources.
		for (FontSource source : sources) {
			if (!source.contains(fontPath)) {
				continue;
			}

			// Load the font from the sources.
			final FontStreamLoader fontLoader = new FontStreamLoader(source, fontPath);

			Font font = loadFont(fontLoader);
			if (font == null) {
				// An InputStream can not be read. It usually means that the font fontPath is incorrect.
				messages[0].errorCode = 6;
				this.logger.log(messages[0]);
				return null;
			}

			// Optional ranges value
			final Range[] ranges;
			// Missing ranges give null, and a missing bpp gives 1.
			if (args.length > 1) {
				try {
					ranges = processRanges(args[1]);
				} catch (final ParseException e) {
					this.logger.log(((FontGeneratorError) messages[1]).invalidValue(e.getMessage()));
					return null;
				}
			} else {
				ranges = null;
			}

			final int bpp;
			if (args.length > 2) {
				try {
					bpp = Integer.parseInt(args[2]);

					// Only 1, 2, 4 and 8 are accepted; a value of 3, for example, is logged with
					// code 17.
					if (!isValidBpp(bpp)) {
						messages[2].errorCode = 17;
						this.logger.log(messages[2]);
						return null;
					}
				} catch (NumberFormatException e) {
					this.logger.log(((FontGeneratorError) messages[2]).invalidValue(e.getMessage()));
					return null;
				}
			} else {
				bpp = 1;
			}

			// The name keeps args[0] as given, including any leading "/", while the lookup used
			// the stripped path.
			return new FontSpecification(font, source.getFilePath(fontPath), ranges, bpp, args[0],
					(FontGeneratorError) messages[0]);
		}

		// Reached only when no source contains the path.
		messages[0].errorCode = 6;
		this.logger.log(messages[0]);
		return null;
	}

	/** Parses a ';' separated list of ranges, each one optionally followed by arguments in parentheses. */
	private static Range[] processRanges(String value) throws ParseException {
		if (value == null) {
			return null;
		}

		String[] parts = value.trim().split(";");
		ArrayList list = new ArrayList();
		int i = parts.length;
		// Parts are visited from last to first. A part without '(' is tried as a named range, then
		// as an explicit range.
		while (--i >= 0) {
			String part = parts[i].trim();
			int open = part.indexOf('(');
			if (open == -1) {
				// Range without arguments
				if (!RangesHelper.addNamedRange(list, part, null)) {
					RangesHelper.addRange(list, part);
				}
				continue;
			}

			String rangeName = part.substring(0, open).trim();
			String rangeArgs = part.substring(open + 1, part.length()).trim();
			int length = rangeArgs.length();
			// With '(' the arguments must end with ')'; "name(x)" passes "x" to the named range.
			if (length == 0 || rangeArgs.charAt(length - 1) != ')') {
				throw new ParseException(rangeArgs, 0);
			}
			if (!RangesHelper.addNamedRange(list, rangeName, rangeArgs.substring(0, length - 1))) {
				throw new ParseException(part, 0);
			}
		}

		// An empty result yields null, the same as when no ranges are given.
		return list.size() == 0 ? null : (Range[]) list.toArray(new Range[0]);
	}

	private static boolean isValidBpp(final int bpp) {
		for (int i = 0; i < bppValues.length; i++) {
			if (bppValues[i] == bpp) {
				return true;
			}
		}

		return false;
	}

	private static Font loadFont(FontStreamLoader inputStreamLoader) {
		try {
			// Any IOException becomes null, which buildFont reports as code 6.
			return StandardFont.load(inputStreamLoader);
		} catch (final IOException e) {
			return null;
		}
	}
}
