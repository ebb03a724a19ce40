/*
 * Makes two passes over the XML file in args[0]. First the tokenizer prints each token's label and
 * text, with the name=value pairs after start tags and the XML declaration, stopping at END or at
 * the first ParseError. Then the parser builds a DOM, validated against the XSD in args[1] when
 * one is given. Each element is then printed with the line recorded under the "locator" key.
 */
package examples;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.base.util.SymbolTable;
import com.fenreren.util.xml.dom.tracking.XmlNodeTracker;
import com.fenreren.xml.XmlParser;
import com.fenreren.xml.common.ParserConstants;
import com.fenreren.xml.parser.ParseError;
import com.fenreren.xml.parser.XmlTokenizer;

import ist.generic.error.ErrorSink;

/**
 * Example of the XML tokenizer and parser: prints the tokens of the XML file named on the command line, then
 * parses it (against the XSD named second, if any) and prints each element with its line. Problems go to stderr.
 */
public class XmlExample implements ParserConstants
{
    /**
     * Token labels, indexed directly by the code that nextToken returns.
     */
    private static final String[] NAMES = { "comment", "end", "<?xml", "?>", "start tag", ">", "end tag", "/>", "text", "=" };

    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        XmlTokenizer tokenizer = new XmlTokenizer(new SymbolTable(), Files.readAllBytes(file.toPath()));
        try {
            // Starting at -1 makes the loop run at least once; it ends after printing the END
            // token.
            for (int token = -1; token != END;) {
                token = tokenizer.nextToken();
                String text = token == TEXT ? new String(tokenizer.getBufferText())
                        : token == COMMENT || token == START_TAG || token == END_TAG ? new String(tokenizer.takeText()) : "";
                System.out.println(NAMES[token] + " " + text.trim());
                // Attribute pairs are read only after start tags and the XML declaration; the loop
                // stops when readName returns null.
                for (char[] name; (token == START_TAG || token == XML_DECL_START) && (name = tokenizer.readName()) != null;) {
                    tokenizer.nextToken();
                    System.out.println("  " + new String(name) + "=\"" + new String(tokenizer.readQuotedValue()) + "\"");
                }
            }
        } catch (ParseError e) {
            System.err.println(file + ": " + e.getMessage());
        }
        ErrorSink sink = (where, message, warning) -> System.err.println(where + ": " + (warning ? "warning: " : "error: ") + message);
        XmlParser parser;
        if (args.length > 1) {
            // The XSD stream is closed as soon as the constructor returns.
            try (InputStream xsd = new FileInputStream(args[1])) {
                parser = new XmlParser(args[1], xsd, "locator", sink);
            }
        } else
            parser = new XmlParser(sink);
        Document document = parser.parse(file.getPath(), XmlParser.readFileChars(file));
        NodeList elements = document.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element)elements.item(i);
            System.out.println(XmlNodeTracker.locate(element, "locator").line + ": " + element.getTagName());
        }
    }
}
