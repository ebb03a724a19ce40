package com.fenreren.xml.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.base.util.SymbolTable;

import ist.generic.error.AbortException;

/**
 * A separate thread lets a tokenizer stuck in a loop be cut off after 5 seconds instead of hanging
 * the run.
 */
@Timeout(value = 5, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class XmlTokenizerTest {
    // Each token as code:text, attributes as name=value.
    private static List<String> tokens(String xml) {
        return tokens(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> tokens(byte[] xml) {
        XmlTokenizer t = new XmlTokenizer(new SymbolTable(), xml);
        List<String> out = new ArrayList<>();
        // Every token is recorded, up to and including code 1, which ends each expected list.
        for (int code = -1; code != 1; ) {
            code = t.nextToken();
            char[] text = code == 8 ? t.getBufferText() : code == 0 || code == 4 || code == 6 ? t.takeText() : new char[0];
            out.add(code + ":" + new String(text));
            // After a code 2 or 4 token, name=value pairs are read until readName returns null;
            // each name must be followed by token 9.
            for (char[] name; (code == 2 || code == 4) && (name = t.readName()) != null; ) {
                assertEquals(9, t.nextToken());
                out.add(new String(name) + "=" + new String(t.readQuotedValue()));
            }
        }
        return out;
    }

    @Test
    void tokenizesEveryKindOfToken() {
        // Entities and the &#45; and &#x41; references are decoded in values and in text;
        // whitespace between tags gives no token.
        assertEquals(List.of("2:", "version=1.0", "3:", "0: c ", "4:a", "x=1&2", "y='<>\"", "5:",
                        "8:t&'\"<>-A\u00e9", "4:b", "7:", "6:a", "5:", "1:"),
                tokens("<?xml version=\"1.0\"?>\n<!-- c -->\n<a x=\"1&amp;2\" y='&apos;&lt;&gt;&quot;'>\n"
                        + "  t&amp;&apos;&quot;&lt;&gt;&#45;&#x41;\u00e9<b/></a>"));
    }

    @Test
    void decodesUtf8UnlessTheDeclarationNamesAnotherEncoding() {
        assertEquals(List.of("4:caf\u00e9", "5:", "8:\u20ac \u00e0", "6:caf\u00e9", "5:", "1:"),
                tokens("<caf\u00e9>\u20ac \u00e0</caf\u00e9>"));
        // Here the bytes are ISO-8859-1, so the single byte for the accented a is read only
        // because the declaration names that encoding.
        assertEquals(List.of("2:", "version=1.0", "encoding=ISO-8859-1", "3:", "4:a", "5:", "8:\u00e0", "6:a", "5:", "1:"),
                tokens("<?xml version='1.0' encoding='ISO-8859-1'?><a>\u00e0</a>".getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    void badInputFailsInsteadOfLooping() {
        // Each input is unterminated or invalid; each must raise ParseError with a message instead
        // of running into the timeout.
        String[] bad = {"<!-- open", "<a x=\"open", "<a>open", "<a x=1>", "<a>&unknown;</a>", "<1/>", "<?php ?>",
                "<!DOCTYPE a>"};
        for (String xml : bad) {
            AbortException e = assertThrows(ParseError.class, () -> tokens(xml), xml);
            assertNotNull(e.getMessage(), xml);
        }
    }
}
