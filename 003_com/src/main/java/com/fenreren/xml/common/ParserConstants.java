package com.fenreren.xml.common;

/**
 * The token codes an XML tokenizer returns from {@code nextToken()}.
 */
public interface ParserConstants {
    int COMMENT = 0;
    int END = 1;
    int XML_DECL_START = 2;
    int XML_DECL_END = 3;
    int START_TAG = 4;
    int TAG_CLOSE = 5;
    int END_TAG = 6;
    int EMPTY_TAG_CLOSE = 7;
    int TEXT = 8;
    int EQUALS = 9;
}
