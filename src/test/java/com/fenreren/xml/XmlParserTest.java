package com.fenreren.xml;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.fenreren.util.source.SourceInfo;
import com.fenreren.util.xml.dom.tracking.XmlNodeTracker;

import ist.generic.error.ErrorSink;

class XmlParserTest
{
	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\n"
			+ "<xs:element name='a'><xs:complexType><xs:sequence><xs:element name='b' type='xs:int'/></xs:sequence>\n"
			+ "</xs:complexType></xs:element></xs:schema>";

	private final List<String> reports = new ArrayList<>();
	/**
	 * Each report is kept as source:line plus w or e, so tests check where it was and how severe
	 * it was.
	 */
	private final ErrorSink sink = (where, message, warning) -> reports.add(where.source + ":" + where.line + (warning ? " w" : " e"));

	@Test
	void buildsATrackedDocument() throws Exception {
		String xml = "<?xml version='1.0'?>\n<a k='v'>\n  <!--c-->\n  <b\n   x='1'>t</b>\n</a>";
		Document doc = new XmlParser(sink).parse("f.xml", xml.toCharArray());
		Element a = doc.getDocumentElement();
		Element b = (Element)a.getElementsByTagName("b").item(0);
		assertEquals("v", a.getAttribute("k"));
		assertEquals("1", b.getAttribute("x"));
		assertEquals("t", b.getTextContent());
		// Item 0 is the whitespace text before the comment; whitespace text and comments stay in
		// the tree.
		assertEquals(Node.COMMENT_NODE, a.getChildNodes().item(1).getNodeType());
		SourceInfo at = XmlNodeTracker.locate(b, "locator");
		assertEquals("f.xml", at.source);
		assertEquals(4, at.line);
		assertEquals(3, at.column);
		// The span runs from <b to </b>, across the line break inside the start tag.
		assertEquals("<b\n   x='1'>t</b>", xml.substring(at.location, at.end));
		assertEquals(3, XmlNodeTracker.locate(a.getChildNodes().item(1), "locator").line);
		Document fromStream = new XmlParser(sink).parse("s.xml", new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Parsing from bytes must give the same positions as parsing from chars.
		assertEquals(4, XmlNodeTracker.locate(fromStream.getElementsByTagName("b").item(0), "locator").line);
		assertEquals(List.of(), reports);
	}

	@Test
	void reportsSchemaAndSyntaxErrorsWithTheirLine() throws Exception {
		XmlParser parser = new XmlParser("s.xsd", XSD.toCharArray(), "id", sink);
		parser.parse("good.xml", "<a>\n<b>7</b>\n</a>".toCharArray());
		assertEquals(List.of(), reports);
		parser.parse("bad.xml", "<a>\n<b>x</b>\n</a>".toCharArray());
		assertEquals("bad.xml:2 e", reports.get(0));
		reports.clear();
		new XmlParser(sink).parse("broken.xml", "<a>\n<b>\n</a>".toCharArray());
		assertEquals(List.of("broken.xml:3 e"), reports);
	}

	@Test
	void readsStreamsAndFilesWhole(@TempDir Path dir) throws Exception {
		byte[] xml = "<a>\n<b>7</b>\n</a>".getBytes(StandardCharsets.UTF_8);
		// available() gives only what the first stream holds, as for a stream from a jar or a network
		InputStream in = new SequenceInputStream(new ByteArrayInputStream(xml, 0, 4), new ByteArrayInputStream(xml, 4, xml.length - 4));
		Document doc = new XmlParser(sink).parse("s.xml", in);
		assertEquals(List.of(), reports);
		assertEquals("7", doc.getElementsByTagName("b").item(0).getTextContent());
		// This is the real path, so it can be compared with the canonical paths of the open
		// descriptors.
		Path file = Files.write(dir.resolve("f.xml"), xml).toRealPath();
		assertArrayEquals("<a>\n<b>7</b>\n</a>".toCharArray(), XmlParser.readFileChars(file.toFile()));
		// These are this process's open descriptors; the rest of the test is skipped where they
		// cannot be listed.
		Path fds = Paths.get("/proc/self/fd");
		assumeTrue(Files.isDirectory(fds));
		try (DirectoryStream<Path> open = Files.newDirectoryStream(fds)) {
			for (Path fd : open)
				assertNotEquals(file.toString(), fd.toFile().getCanonicalPath(), "file left open");
		}
	}

	@Test
	void aBrokenSchemaIsReportedThenStops() {
		assertThrows(IllegalArgumentException.class, () -> new XmlParser("s.xsd", "<xs:schema\n<".toCharArray(), "id", sink));
		assertEquals("s.xsd:2 e", reports.get(0));
	}
}
