package ej.bon;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the BON immutables (MicroEJ ej.bon): the immutable strings of the data files that the
 * <code>*.immutables.list</code> files at the top of the class path's folders name (the XML the font generator
 * writes: <code>&lt;immutables&gt;&lt;string id="..." value="..."/&gt;&lt;/immutables&gt;</code>).
 */
public class Immutables {

	private static Map<String, Object> All;

	/**
	 * Gets an immutable.
	 *
	 * @throws NoSuchElementException
	 *             if no data file holds it.
	 */
	public static synchronized Object get(String id) {
		if (All == null) {
			All = new HashMap<>();
			try {
				Enumeration<URL> roots = Immutables.class.getClassLoader().getResources("");
				while (roots.hasMoreElements()) {
					URL root = roots.nextElement();
					if (root.getProtocol().equals("file")) {
						read(new File(root.toURI()));
					}
				}
			} catch (IOException | URISyntaxException e) {
				throw new IllegalStateException(e);
			}
		}
		Object value = All.get(id);
		if (value == null) {
			throw new NoSuchElementException(id);
		}
		return value;
	}

	private static void read(File root) throws IOException {
		File[] lists = root.listFiles((dir, name) -> name.endsWith(".immutables.list"));
		for (File list : lists == null ? new File[0] : lists) {
			for (String data : Files.readAllLines(list.toPath())) {
				if (!data.trim().isEmpty()) {
					try {
						NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse(new File(root, data.trim())).getElementsByTagName("string");
						for (int i = 0; i < strings.getLength(); i++) {
							Element string = (Element) strings.item(i);
							All.put(string.getAttribute("id"), string.getAttribute("value"));
						}
					} catch (Exception e) {
						throw new IOException(data, e);
					}
				}
			}
		}
	}
}
