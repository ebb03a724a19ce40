package fontGenerator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the font generator: {@code [-meta] <font source path> <output dir> <font list file>...}. Each line
 * {@code path[:ranges[:bpp]]} of a list file (blank lines and # comments skipped) names a font of the source path
 * (directories and jars); it is generated as a raw font {@code <output dir>/<path>_raw} (or, with {@code -meta}, as a
 * META font {@code <output dir>/<path>}), and the raw fonts of each list file are recorded in the immutables list
 * of the output directory.
 */
public class Main {
	public static void main(String[] args) throws IOException {
		System.exit(run(args, System.err));
	}

	/**
	 * Runs the font generator.
	 *
	 * @return The exit status: 0, or 1 when a line failed, 2 on bad arguments.
	 */
	public static int run(String[] args, PrintStream err) throws IOException {
		boolean meta = args.length > 0 && args[0].equals("-meta");
		int first = meta ? 1 : 0;
		if (args.length < first + 3) {
			err.println("usage: fontGenerator.Main [-meta] <font source path> <output dir> <font list file>...");
			return 2;
		}
		FontSource[] sources = FontListHelper.parseSources(args[first], File.pathSeparatorChar);
		String outputDir = args[first + 1];
		FontListHelper list = new FontListHelper(outputDir);
		ErrorLogger logger = new ErrorLogger(err);
		FontSpecificationBuilder builder = new FontSpecificationBuilder(logger);
		boolean failed = false;
		for (int i = first + 2; i < args.length; i++) {
			List<String> lines = Files.readAllLines(Paths.get(args[i]));
			List<FontGenerator> fonts = new ArrayList<>();
			for (int n = 0; n < lines.size(); n++) {
				String line = lines.get(n).trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] arguments = line.split(":");
				FontSpecification spec = builder
						.buildFont(new FontDescriptor(new DescriptorContext(args[i], n + 1), sources, arguments));
				String path = arguments[0].startsWith("/") ? arguments[0].substring(1) : arguments[0];
				File file = new File(outputDir, path);
				file.getParentFile().mkdirs();
				FontGenerator font = meta ? new MetaFontGenerator(file.getPath(), path)
						: new RawFontGenerator(file.getPath(), path, true);
				if (spec != null && font.build(spec, logger)) {
					fonts.add(font);
				} else {
					failed = true;
				}
			}
			if (!meta) {
				list.addFonts(fonts.toArray(new FontGenerator[0]));
			}
		}
		return failed ? 1 : 0;
	}
}
