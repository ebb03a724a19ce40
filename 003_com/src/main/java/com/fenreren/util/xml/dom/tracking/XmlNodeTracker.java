package com.fenreren.util.xml.dom.tracking;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Locator;

import com.fenreren.util.source.SourceInfo;

/**
 * Records on each DOM node, as user data under a given key, the {@link SourceInfo} of the text it was built
 * from, so that a later reader can ask where a node came from.
 */
public class XmlNodeTracker
{
	/**
	 * Locate a point given by its line and column (from 1) in a source text; the callers pass 0 as end line and column.
	 */
	public static SourceInfo locate(String source, char[] text, int line, int column, int endLine, int endColumn) {
		int location = offset(text, line, column);
		return new SourceInfo(source, line, column, location, location);
	}

	/**
	 * The source info recorded on a node under a key, or {@code null} if it has none.
	 */
	public static SourceInfo locate(Node node, String id) {
		return (SourceInfo)node.getUserData(id);
	}

	/**
	 * Record the start tag of an element, which ends where the locator stands.
	 */
	public static void trackElementStart(Element element, String source, char[] text, Locator locator, String id) {
		int line = locator.getLineNumber();
		int end = offset(text, line, locator.getColumnNumber());
		int start = end;
		while (start > 0 && text[--start] != '<')
			if (text[start] == '\n')
				line--;
		int lineStart = start;
		while (lineStart > 0 && text[lineStart - 1] != '\n')
			lineStart--;
		element.setUserData(id, new SourceInfo(source, line, start - lineStart + 1, start, end), null);
	}

	/**
	 * Stretch the span of an element to the end of its end tag, where the locator stands.
	 */
	public static void trackElementEnd(Element element, String source, char[] text, Locator locator, String id) {
		SourceInfo info = locate(element, id);
		if (info != null)
			info.end = offset(text, locator.getLineNumber(), locator.getColumnNumber());
	}

	/**
	 * Record a text or comment node, which ends where the locator stands.
	 */
	public static void trackNode(Node node, String source, char[] text, Locator locator, String id) {
		node.setUserData(id, locate(source, text, locator.getLineNumber(), locator.getColumnNumber(), 0, 0), null);
	}

	// Offset in text of a line and column (from 1), kept within the text.
	private static int offset(char[] text, int line, int column) {
		int offset = 0;
		while (--line > 0 && offset < text.length)
			while (offset < text.length && text[offset++] != '\n')
				;
		return Math.max(0, Math.min(text.length, offset + column - 1));
	}
}
