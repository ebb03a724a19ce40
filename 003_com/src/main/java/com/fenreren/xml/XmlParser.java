/*
 * Builds a DOM tree by hand from SAX events so that every node can be tied back to the text it
 * came from. configure sets up a namespace-aware SAX reader, optionally validated against a
 * schema, with this object as content, lexical and error handler. Each parse call resets document
 * and currentNode and then drives the reader. The callbacks append new nodes under currentNode,
 * moving it down on each start tag and back up on each end tag, and hand every node to
 * XmlNodeTracker together with the source text and the locator. Because this parse state lives in
 * instance fields, one instance can run only one parse at a time.
 */
package com.fenreren.xml;

import com.fenreren.util.xml.dom.error.ErrorReporter;
import com.fenreren.util.xml.dom.tracking.XmlNodeTracker;

import java.io.CharArrayReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

import ist.generic.error.ErrorSink;

/**
 * A parser for XML text that builds a DOM document in which each node is tagged with its originating
 * fragment of text.
 */
public class XmlParser extends DefaultHandler2
{
	/*===========================================================================================
	------------------------------------------ FIELDS -----------------------------------------
	===========================================================================================*/
	private XMLReader reader;
	/**
	 * Used only to create an empty document when parse is given none.
	 */
	private DocumentBuilder domBuilder;
	private Document document;
	/**
	 * Node under which the next callback appends; it starts at the document and follows element
	 * nesting down and up.
	 */
	private Node currentNode;
	private String sourceName;
	/**
	 * Whole text being parsed, passed to the tracker and to locate so that reader positions can be
	 * mapped back to characters.
	 */
	private char[] sourceChars;
	/**
	 * Supplied by the reader before any content callback; it gives the position of the event being
	 * handled.
	 */
	private Locator locator;
	/**
	 * Identifier passed to the tracker with every node; configure sets it and setSourceId can
	 * replace it.
	 */
	private String sourceId;
	private ErrorSink errorSink;

	/*===========================================================================================
	-------------------------------------- CONSTRUCTORS ---------------------------------------
	===========================================================================================*/
	public XmlParser(ErrorSink errorSink) {
		super();
		// Without a schema, validation is skipped, and the tracker identifier is "locator".
		configure(null, null, "locator", errorSink);
	}

	public XmlParser(String sourceId, char[] schema, String systemId, ErrorSink errorSink) {
		super();
		configure(sourceId, schema, systemId, errorSink);
	}

	public XmlParser(String sourceId, InputStream schema, String systemId, ErrorSink errorSink) throws IOException {
		super();
		// The schema stream is read to the end, but readAll does not close it, so closing stays
		// with the caller.
		configure(sourceId, readAll(schema), systemId, errorSink);
	}

	/*===========================================================================================
	------------------------------------ RESOURCES LOADING ------------------------------------
	===========================================================================================*/
	protected void configure(final String sourceId, final char[] schema, String systemId, ErrorSink errorSink) {
		this.errorSink = errorSink;
		// The field takes systemId; the sourceId parameter only labels diagnostics about the
		// schema text.
		this.sourceId = systemId;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// apply schema if any
		if (sourceId != null && schema != null) {
			SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			schemaFactory.setErrorHandler(
					new ErrorHandler() {
						// Schema problems are located against the schema text, not the document,
						// and are reported to the sink held by the enclosing parser.
						private void reportError(SAXParseException exception, boolean isWarning) {
							ErrorReporter.schemaDiagnostic(
									XmlNodeTracker.locate(sourceId, schema, exception.getLineNumber(), exception.getColumnNumber(), 0, 0),
									exception.getMessage(),
									isWarning
							).report(XmlParser.this.errorSink);
						}
						@Override
						public void warning(SAXParseException exception) throws SAXException {
							reportError(exception, true);
						}
						@Override
						public void fatalError(SAXParseException exception) throws SAXException {
							reportError(exception, false);
						}
						@Override
						public void error(SAXParseException exception) throws SAXException {
							reportError(exception, false);
						}
					}
			);
			StreamSource readSchema = new StreamSource(new CharArrayReader(schema));
			try {
				factory.setSchema(schemaFactory.newSchema(readSchema));
			} catch (SAXException e) {
				// When the schema cannot be compiled, setup continues and the factory stays
				// without a schema.
				ErrorReporter.schemaLoadError(sourceId, e.getMessage());
			}
		}
		try {
			// always be namespace-aware
			factory.setFeature("http://xml.org/sax/features/namespaces", true);
			// never resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			// Registering as lexical handler is what makes the reader call comment().
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", this);
			reader = parser.getXMLReader();
			reader.setContentHandler(this);
			reader.setErrorHandler(this);
			domBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (SAXNotRecognizedException e) {
			// Each setup failure is passed to parserSetupError with only its message.
			ErrorReporter.parserSetupError(e.getMessage());
		} catch (SAXNotSupportedException e) {
			ErrorReporter.parserSetupError(e.getMessage());
		} catch (ParserConfigurationException e) {
			ErrorReporter.parserSetupError(e.getMessage());
		} catch (SAXException e) {
			ErrorReporter.parserSetupError(e.getMessage());
		}
	}

	public char[] readAll(InputStream is) throws IOException {
		// allocate a buffer of the size the stream announces, grow it until the end, then reduce it
		int len = is.available();
		char[] schemaChars = new char[len];
		int index = 0;
		InputStreamReader isReader = new InputStreamReader(is);
		while (true) {
			if (index == schemaChars.length)
				schemaChars = Arrays.copyOf(schemaChars, 2 * index + 1024);
			// Characters are decoded with the platform default charset.
			int read = isReader.read(schemaChars, index, schemaChars.length - index);
			if (read == -1)
				break;
			index += read;
		}
		// Trimming makes the array length equal the number of characters actually read.
		if (index != schemaChars.length) {
			char[] trimmed = new char[index];
			System.arraycopy(schemaChars, 0, trimmed, 0, index);
			schemaChars = trimmed;
		}
		return schemaChars;
	}
	public static char[] readFileChars(File file) throws IOException {
		FileReader charReader = new FileReader(file);
		// file.length() counts bytes, so the array is sized by bytes while the loop stops at that
		// size or at end of file, whichever comes first.
		int nbChars = (int)file.length();
		char[] sourceChars = new char[(int)file.length()];
		int index = 0;
		try {
			for (int read; index < nbChars && (read = charReader.read(sourceChars, index, nbChars - index)) != -1;)
				index += read;
		} finally {
			charReader.close();
		}
		// Padding keeps the length equal to the byte count; a 10-byte file that decodes to 8
		// characters ends with two spaces.
		while (index < nbChars)
			sourceChars[index++] = (char)32; // pad the characters that were not read with spaces
		return sourceChars;
	}

	/*===========================================================================================
	------------------------------ MANAGING PARSER PROPERTIES ---------------------------------
	===========================================================================================*/
	public void setSourceId(String sourceId) {
		// Takes effect for nodes tracked in later parses.
		this.sourceId = sourceId;
	}

	/*===========================================================================================
	--------------------------------------- METHODS -----------------------------------------
	===========================================================================================*/
	public Document parse(String name, char[] buffer, Document document) throws IOException {
		sourceName = name;
		sourceChars = buffer;
		if (document != null)
			this.document = document;
		else
			this.document = domBuilder.newDocument();
		// Parsed top-level nodes are appended directly under the document, whether it was newly
		// created or passed in.
		currentNode = this.document;
		try {
			// Parsing the same buffer that the tracker receives keeps locator positions consistent
			// with sourceChars.
			reader.parse(new InputSource(new CharArrayReader(buffer)));
		} catch (SAXException e) {
			// An aborted parse is reported without a location, and the partly built document is
			// still returned.
			ErrorReporter.parseDiagnostic(null, sourceName, false);
		}
		return this.document;
	}

	public Document parse(String name, char[] buffer) throws IOException {
		return parse(name, buffer, null);
	}

	public Document parse(String name, InputStream is) throws IOException {
		// The whole stream is decoded into memory first, so the tracker can see the full text.
		return parse(name, readAll(is), null);
	}

	/*===========================================================================================
	------------------------------------- CONTENT HANDLER -----------------------------------------
	===========================================================================================*/
	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		// The element is created from the qualified name, while attributes are stored by local
		// name, so an attribute written a:b is kept as b.
		Element child = document.createElement(name);
		int nAttributes = atts.getLength();
		for (int i = 0; i < nAttributes; i++) {
			child.setAttribute(atts.getLocalName(i), atts.getValue(i));
		}
		// Tracking happens while the locator still points at this start tag, before the node is
		// linked into the tree.
		XmlNodeTracker.trackElementStart(child, sourceName, sourceChars, locator, sourceId);
		currentNode.appendChild(child);
		currentNode = child;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The cast holds because currentNode is the element opened by the matching startElement.
		XmlNodeTracker.trackElementEnd((Element)currentNode, sourceName, sourceChars, locator, sourceId);
		// Returns to the enclosing node so that following siblings attach at the right level.
		currentNode = currentNode.getParentNode();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one run of text across several calls; each call yields its own Text node,
		// positioned by the tracker.
		Text child = document.createTextNode(String.copyValueOf(ch, start, length));
		XmlNodeTracker.trackNode(child, sourceName, sourceChars, locator, sourceId);
		currentNode.appendChild(child);
	}

	/*===========================================================================================
	--------------------------------------- LEXICAL HANDLER ---------------------------------------
	===========================================================================================*/
	@Override
	public void comment(char[] ch, int start, int length) throws SAXException {
		// Comments arrive here only because of the lexical-handler registration made in configure.
		Comment comment = document.createComment(String.copyValueOf(ch, start, length));
		XmlNodeTracker.trackNode(comment, sourceName, sourceChars, locator, sourceId);
		currentNode.appendChild(comment);
	}

	/*===========================================================================================
	--------------------------------------- DTD HANDLER ---------------------------------------
	===========================================================================================*/
	@Override
	public void notationDecl(String name, String publicId, String systemId) throws SAXException {
		// Only delegates to DefaultHandler2, which takes no action.
		super.notationDecl(name, publicId, systemId);
	}

	/*===========================================================================================
	--------------------------------------- ENTITY RESOLVERS ---------------------------------------
	===========================================================================================*/
	@Override
	public void skippedEntity(String name) throws SAXException {
		// Only delegates to DefaultHandler2, which takes no action.
		super.skippedEntity(name);
	}

	/*===========================================================================================
	-------------------------------------- ERROR HANDLER ---------------------------------------
	===========================================================================================*/

	private void reportError(SAXParseException exception, boolean isWarning) {
		// Errors are located against the document text and sent to errorSink; nothing is rethrown
		// here.
		ErrorReporter.parseDiagnostic(
				XmlNodeTracker.locate(sourceName, sourceChars, exception.getLineNumber(), exception.getColumnNumber(), 0, 0),
				exception.getMessage(),
				isWarning
		).report(errorSink);
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
        reportError(exception, false);
    }
 
    @Override
	public void fatalError(SAXParseException exception) throws SAXException {
        // Fatal errors are reported with the same severity as ordinary errors.
        reportError(exception, false);
    }
    
    @Override
	public void warning(SAXParseException exception) throws SAXException {
        reportError(exception, true);
    }

}
