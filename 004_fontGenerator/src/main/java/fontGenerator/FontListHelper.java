package fontGenerator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FontListHelper {
	private final File outputDir;
	private boolean libraryInitialized;
	private File libraryFile;
	private Document document;

	/**
	 * Parses a char sequence and extracts all the {@link FontSource} objects; these
	 * elements have to exist.
	 *
	 * @param path
	 *            The char sequence.
	 * @param separator
	 *            The elements delimiter character.
	 * @return A {@link FontSource} array with all the elements from the source.
	 */
	public static FontSource[] parseSources(String path, char separator) {
		// split already drops trailing empty strings, but leading or doubled separators still
		// leave empty entries, which the next steps remove. For ":a::b:" with ':' the result is
		// {"a", "b"}.
		String[] rawPaths = path.split(String.valueOf(separator));

		int pathCount = 0;
		for (int i = 0; i < rawPaths.length; i++) {
			if (rawPaths[i].length() != 0) {
				pathCount++;
			}
		}

		String[] paths;
		// The split array is reused as is when it holds no empty entries.
		if (pathCount == rawPaths.length) {
			paths = rawPaths;
		} else {
			paths = new String[pathCount];
			// Starts at -1 because the index is pre-incremented before each store.
			int c = -1;
			for (int i = 0; i < rawPaths.length; i++) {
				if (rawPaths[i].length() != 0) {
					paths[++c] = rawPaths[i];
				}
			}
		}

		final List list = new ArrayList();

		for (final String p : paths) {
			final File file = new File(p);
			// Missing paths, and existing files not ending in ".jar", are skipped without error.
			// The ".jar" test runs first, so a directory with that suffix becomes a JarFontSource.
			// The result may be empty but is never null.
			if (file.exists()) {
				FontSource source;

				if (p.endsWith(".jar")) {
					source = new JarFontSource(file);
				} else if (file.isDirectory()) {
					source = new DirectoryFontSource(file);
				} else {
					continue;
				}

				list.add(source);
			}
		}

		return (FontSource[]) list.toArray(new FontSource[list.size()]);
	}

	/**
	 * Initializes the helper with the output directory.
	 *
	 * @param path
	 *            The path of the output directory.
	 */
	public FontListHelper(String path) {
		this.outputDir = new File(path);

		if (!this.outputDir.exists()) {
			this.outputDir.mkdirs();
		}
	}

	/**
	 * Adds fonts to the config file
	 *
	 * @param fonts
	 *            The fonts to add.
	 * @throws IOException
	 *             if the file cannot be modified.
	 */
	public void addFonts(FontGenerator[] fonts) throws IOException {
		// Nothing is written for an empty array. This return also keeps joinFontPaths from
		// indexing fonts[-1].
		if (fonts.length == 0) {
			return;
		} else if (!libraryInitialized) {
			initializeLibrary();
			libraryInitialized = true;
		}

		// saveDocument sets libraryFile on its first success, so the document skeleton is built
		// once per helper.
		if (libraryFile == null) {
			try {
				createLibraryDocument();
			} catch (Throwable t) {
				throw new IOException("Cannot create .data file", t);
			}
		}

		String fontPaths = joinFontPaths(fonts);

		try {
			Document doc = getDocument();
			// Relies on the layout built by createLibraryDocument. Indenting applies only on
			// output, so no whitespace nodes sit between these elements in memory.
			Node immutables = doc.getFirstChild();
			Node string = immutables.getFirstChild();

			NamedNodeMap map = string.getAttributes();
			Attr valueAttr = (Attr) map.getNamedItem("value");

			String value = valueAttr.getNodeValue();
			// Paths accumulate across calls, joined by ':'. For example "/a:/b" followed by "/c"
			// gives "/a:/b:/c", and the whole file is rewritten each time.
			if (value.isEmpty()) {
				valueAttr.setNodeValue(fontPaths);
			} else {
				valueAttr.setNodeValue(value + ':' + fontPaths);
			}

			saveDocument();
		} catch (Throwable t) {
			throw new IOException("Cannot add font to data file", t);
		}
	}

	private void initializeLibrary() throws IOException {
		// This list file names the data file that saveDocument writes.
		File file = new File(outputDir, "generated_fonts.immutables.list");

		PrintWriter writer = null;
		try {
			writer = new PrintWriter(file);

			writer.println("font_immutables_list.data");
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Requires at least one font. Resource paths "a.ejf" and "b.ejf" give "/a.ejf:/b.ejf".
	 */
	private static String joinFontPaths(FontGenerator[] fonts) {
		StringBuilder builder = new StringBuilder();

		int l = fonts.length - 1;
		for (int i = 0; i < l; i++) {
			builder.append('/' + fonts[i].getResourcePath());
			builder.append(':');
		}
		builder.append('/' + fonts[l].getResourcePath());

		return builder.toString();
	}

	private void createLibraryDocument() throws ParserConfigurationException, TransformerException {
		Document doc = getDocument();

		Element immutables = doc.createElement("immutables");
		doc.appendChild(immutables);

		Element string = doc.createElement("string");
		immutables.appendChild(string);

		Attr id = doc.createAttribute("id");
		id.setNodeValue("ej.microui.fonts.list");
		string.setAttributeNode(id);

		Attr value = doc.createAttribute("value");
		// The value attribute starts empty, which addFonts checks before appending.
		string.setAttributeNode(value);

		Attr private_ = doc.createAttribute("private");
		private_.setNodeValue("false");
		string.setAttributeNode(private_);

		saveDocument();
	}

	/**
	 * One in-memory document is created lazily and reused for the helper's lifetime.
	 */
	private Document getDocument() throws ParserConfigurationException {
		if (document == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder builder = factory.newDocumentBuilder();

			document = builder.newDocument();
		}

		return document;
	}

	private void saveDocument() throws TransformerException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();

		Transformer transformer = transformerFactory.newTransformer();

		transformer.setOutputProperty("indent", "yes");
		transformer.setOutputProperty("omit-xml-declaration", "yes");
		DOMSource source = new DOMSource(document);
		File f = libraryFile == null ? (libraryFile = new File(outputDir, "font_immutables_list.data")) : libraryFile;
		StreamResult result = new StreamResult(f.getPath());

		transformer.transform(source, result);
	}

	/**
	 * Binary search of {@code c} in {@code array}, from index 0 to {@code max}.
	 *
	 * @return the index of {@code c} if found, -2 if it lies below the first entry, -1 if it lies
	 *         above the last one, else the index of the entry just below it.
	 */
	public static int searchRange(int[] array, int min, int max, int c) {
		// Searches indices 0 through max inclusive and expects array sorted ascending. high is
		// exclusive, and when low meets high, low is the insertion point. For {10, 20, 30} with
		// max 2: c = 25 returns 1, c = 5 returns -2, c = 35 returns -1.
		max += 1;
		int low = 0;
		int high = max;
		int rangeIndex = (0 + max) / 2;
		int result = array[rangeIndex];

		while (true) {
			if (result == c) {
				return rangeIndex;
			}

			if (result < c) {
				low = rangeIndex + 1;
			} else {
				high = rangeIndex;
			}

			if (low == high) {
				break;
			}

			rangeIndex = (low + high) / 2;
			result = array[rangeIndex];
		}

		if (low == 0) {
			return -2;
		} else if (low == max) {
			return -1;
		} else {
			return low - 1;
		}
	}
}
