package com.fenreren.xml.parser;

/**
 * Names of the entity references the {@link XmlTokenizer} knows, and the prefix of hexadecimal character references.
 */
public interface TokenizerConstants {
    char[] ENTITY_AMP = {'a', 'm', 'p'};
    char[] ENTITY_GT = {'g', 't'};
    char[] ENTITY_APOS = {'a', 'p', 'o', 's'};
    char[] ENTITY_QUOT = {'q', 'u', 'o', 't'};
    char[] ENTITY_LT = {'l', 't'};
    // the decimal character reference of '-'
    char[] ENTITY_HYPHEN = {'#', '4', '5'};
    char[] HEX_PREFIX = {'#', 'x'};
}
