/*
 * Splits decoded XML text into tokens for a caller that steers it: nextToken returns an int kind
 * for markup delimiters, start and end tag names, comments, the XML declaration and character
 * data, while readName and readQuotedValue read names and quoted values at the cursor. A single
 * cursor over the input char array is kept in current, currentPosition and position, and every
 * reader moves it through advance. Names, comment bodies and quoted values are interned in the
 * shared SymbolTable, so equal text gives the same array. Tag names and comment bodies wait in
 * pendingText for takeText, and character data waits in buffer for getBufferText, so each must be
 * taken before the next read that uses the same slot.
 */
package com.fenreren.xml.parser;

import com.base.util.SymbolTable;
import ist.generic.error.AbortException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlTokenizer implements TokenizerConstants, com.fenreren.xml.common.ParserConstants {
    /**
     * Stands for the end of input: advance yields it past the last char, and setInput stores it
     * alone when given no chars.
     */
    public static final char EOF = 26;
    /**
     * Interns every name, comment body and quoted value handed out, as well as the entity names
     * that readReference compares against.
     */
    public SymbolTable symbols;
    public char[] input;
    public char savedChar;
    /**
     * Index of the first char of the token or name last read; skipWhitespace sets it, scanName
     * moves it to a name's start, and nextToken resets it to the '<' of tags and comments.
     */
    private int tokenStart;
    /**
     * Index in input of current; advance sets it to position just before incrementing that, so
     * after each advance position is one more.
     */
    private int currentPosition;
    /**
     * Index of the char that advance will load next.
     */
    public int position;
    /**
     * The char under the cursor, looked at but not yet consumed; EOF once the input is exhausted.
     */
    char current;
    public int[] offsets;
    public int mark = -1;

    /**
     * Collects the decoded chars of character data and quoted values; setInput sizes it to the
     * input length.
     */
    private char[] buffer;
    /**
     * Index of the last filled slot of buffer; -1 means empty, and takeBuffer sets it back to
     * that.
     */
    private int bufferIndex = -1;

    public char[] text;

    // Interned entity names, compared by reference.
    private char[] entityAmp;
    private char[] entityGt;
    private char[] entityApos;
    private char[] entityQuot;
    private char[] entityLt;
    private char[] entityHyphen;
    // Prefix of hexadecimal character references
    private char[] hexPrefix;

    /**
     * Tag name or comment body saved by nextToken; takeText returns it once in place of the input
     * range at tokenStart..currentPosition.
     */
    private char[] pendingText;

    /**
     * Anchored at the very start of the input, so any bytes before "<?xml" keep the default; the
     * captured name must be a letter followed by letters, digits, '.', '_' or '-', in either kind
     * of quote.
     */
    private static final Pattern DECLARED_ENCODING = Pattern.compile("^<\\?xml[^>]*\\sencoding\\s*=\\s*[\"']([A-Za-z][A-Za-z0-9._-]*)[\"']");

    /**
     * Decodes the bytes and primes the cursor on the first char, then interns the entity names so
     * readReference can compare scanned names against them by reference.
     */
    public XmlTokenizer(SymbolTable symbols, byte[] bytes) {
        this.symbols = symbols;
        this.setInput(bytesToChars(bytes));
        this.entityAmp = symbols.internRange(ENTITY_AMP, 0, 3);
        this.entityGt = symbols.internRange(ENTITY_GT, 0, 2);
        this.entityApos = symbols.internRange(ENTITY_APOS, 0, 4);
        this.entityQuot = symbols.internRange(ENTITY_QUOT, 0, 4);
        this.entityLt = symbols.internRange(ENTITY_LT, 0, 2);
        this.entityHyphen = symbols.internRange(ENTITY_HYPHEN, 0, 3);
        this.hexPrefix = symbols.internRange(HEX_PREFIX, 0, 2);
    }

    // Decodes the document in the encoding its XML declaration names, else in XML's default, UTF-8.
    public static char[] bytesToChars(byte s[]) {
        // ISO-8859-1 maps each byte to one char, so the ASCII declaration can be matched before
        // the real encoding is known; encoding="ISO-8859-1" captures that name and the bytes are
        // decoded with it, while a missing or unsupported name falls back to UTF-8.
        Matcher declared = DECLARED_ENCODING.matcher(new String(s, StandardCharsets.ISO_8859_1));
        Charset charset = declared.find() && Charset.isSupported(declared.group(1)) ? Charset.forName(declared.group(1)) : StandardCharsets.UTF_8;
        return new String(s, charset).toCharArray();
    }

    /**
     * True for no input, no chars, or the lone EOF that setInput stores for empty input.
     */
    public boolean isEmpty() {
        if (input == null) {
            return true;
        }
        if (input.length == 0) {
            return true;
        }
        if (input.length == 1 && input[0] == EOF) {
            return true;
        }
        return false;
    }

    /**
     * Resets the cursor so that the final advance loads input[0] into current, leaving
     * currentPosition 0 and position 1; the text buffer is reallocated to the new length.
     */
    public void setInput(char[] input) {
        if (input == null || input.length == 0) {
            // Empty input is replaced by a single EOF.
            input = new char[]{EOF};
        }
        this.input = input;
        this.offsets = new int[input.length / 3];
        this.buffer = new char[input.length];
        this.currentPosition = -1;
        this.tokenStart = -1;
        this.position = 0;
        advance();
    }

    /**
     * Consumes current only when it equals c.
     */
    private boolean accept(char c) {
        if (current == c) {
            advance();
            return true;
        }
        return false;
    }

    /**
     * Returns the char being consumed and loads the next one; reading past the end throws
     * ArrayIndexOutOfBoundsException, which is turned into EOF, so callers may advance any number
     * of times past the end.
     */
    private char advance() {
        char result = current;
        currentPosition = position;
        try {
            current = input[position++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Past the end, the current character is EOF.
            current = EOF;
        }
        return result;
    }

    /**
     * The first advance returns current, so the three chars compared are current and the two after
     * it; on a match all three are consumed, otherwise position and current are put back.
     */
    public boolean acceptSequence(char c, char c2, char c3) {
        int savedPosition = position;
        char savedCurrent = current;
        if (advance() == c && advance() == c2 && advance() == c3) {
            return true;
        }
        position = savedPosition;
        current = savedCurrent;
        return false;
    }

    /**
     * Same comparison as acceptSequence but nothing stays consumed; nextToken uses it to stop
     * character data at ]]>.
     */
    public boolean peekSequence(char c1, char c2, char c3) {
        int savedPosition = position;
        char savedCurrent = current;
        boolean result = (advance() == c1) && (advance() == c2) && (advance() == c3);
        position = savedPosition;
        current = savedCurrent;
        return result;
    }

    /**
     * Compares current and the next char; on a match both stay consumed, otherwise only position
     * is put back.
     */
    public boolean peekPair(char c1, char c2) {
        int savedPosition = position;
        if (advance() == c1 && advance() == c2) {
            return true;
        }
        position = savedPosition;
        return false;
    }

    /**
     * Skips whitespace, then consumes the token's first char and picks the kind from it;
     * initialPosition keeps that char's index for comment offsets and for getTokenStart.
     */
    public int nextToken() {
        skipWhitespace();
        int initialPosition = tokenStart;
        char c2;
        switch (c2 = advance()) {
            // A '>' that closes a start or end tag is its own token, since START_TAG and END_TAG
            // stop right after the name.
            case '>':
                return TAG_CLOSE;
            case '<':
                if (accept('!')) {
                    if (accept('-')) {
                        // After <!- only a second '-' may follow; anything else is reported.
                        expect('-');
                        // skip until "-->"
                        while (true) {
                            if (current == EOF) {
                                reportExpected('-');
                            } else if (current == '-') {
                                // A single '-' inside the body is consumed and scanning goes on;
                                // only when a second '-' follows at once must '>' come next.
                                advance();
                                if (accept('-')) {
                                    expect('>');
                                    tokenStart = initialPosition;
                                    // Offsets strip <!-- and -->: for <!--hi--> at index 0,
                                    // initialPosition + 4 is 4 and, with the '>' at 8 consumed,
                                    // currentPosition - 3 is 6, giving hi.
                                    pendingText = substring(initialPosition + 4, currentPosition - 3);
                                    return COMMENT;
                                }
                            } else {
                                advance();
                            }
                        }
                    }
                } else {
                    if (accept('?')) {
                        // Only <?xml is accepted after <?; any other target is reported and falls
                        // through to the '>' check at the end.
                        if (acceptSequence('x', 'm', 'l')) {
                            return XML_DECL_START;
                        } else {
                            new ParseError(position - 1, position).expected('x');
                        }
                    } else if (accept('/')) {
                        // The tag name is scanned but the closing '>' is left for the next call,
                        // which returns TAG_CLOSE.
                        expectName();
                        pendingText = substring(tokenStart, currentPosition);
                        // tokenStart is reset after the name is copied so getTokenStart points at
                        // the '<' instead of the name.
                        tokenStart = initialPosition;
                        return END_TAG;
                    } else {
                        // Everything after the name, including any '/' or '>', is left unread for
                        // later calls.
                        expectName();
                        pendingText = substring(tokenStart, currentPosition);
                        tokenStart = initialPosition;
                        return START_TAG;
                    }
                }
                break;
            case '/':
                expect('>');
                return EMPTY_TAG_CLOSE;
            case '?':
                expect('>');
                return XML_DECL_END;
            case EOF:
                return END;
            case '=':
                return EQUALS;
            default:
                // Character data: leading whitespace was already dropped by skipWhitespace, each
                // char or decoded reference is appended to buffer, and the loop stops with current
                // on '<' or on the first ']' of ]]>, neither consumed; for ab< it stores a and b
                // and returns TEXT with current on '<'.
                do {
                    // Character data
                    char c3 = c2;
                    // '&' begins a reference; readReference consumes through the ';' and yields
                    // one char in its place.
                    if (c2 == '&') {
                        c3 = readReference();
                    }

                    buffer[++bufferIndex] = c3;

                    if (current == EOF) {
                        reportExpected('<');
                        continue;
                    } else if (current == '<' || peekSequence(']', ']', '>')) {
                        return TEXT;
                    }
                    c2 = advance();

                } while (true);
        }
        // Reached by <! not followed by '-' and by <? not followed by xml: a '>' must come next,
        // and kind 7 is returned.
        expect('>');
        return 7;
    }

    /**
     * Leaves tokenStart at the index of current once that is none of the five whitespace chars
     * listed, so a token starts at its first non-blank char.
     */
    private void skipWhitespace() {
        whitespace:
        do {
            tokenStart = currentPosition;
            switch (current) {
                case ' ':
                case '\n':
                case '\r':
                case '\t':
                case '\f':
                    advance();
                    continue whitespace;
                default:
                    break whitespace;
            }
        } while (true);
    }

    /**
     * The pending tag name or comment body wins, so after START_TAG, END_TAG or COMMENT this must
     * be called before readName or any reference is read, or those would get the stale text;
     * otherwise it interns input from tokenStart up to, not including, current.
     */
    public char[] takeText() {
        if (pendingText != null) {
            char[] result = pendingText;
            pendingText = null;
            return result;
        }
        return substring(tokenStart, currentPosition);
    }

    /**
     * end is exclusive: callers pass currentPosition, the index of the still unconsumed current
     * char.
     */
    private char[] substring(int begin, int end) {
        return symbols.internRange(input, begin, end);
    }

    /**
     * Copies the bufferIndex + 1 filled chars into a new array and empties the buffer; with
     * nothing stored it returns a zero-length array.
     */
    private char[] takeBuffer() {
        char[] result = new char[bufferIndex + 1];
        System.arraycopy(buffer, 0, result, 0, bufferIndex + 1);
        bufferIndex = -1;
        return result;
    }

    /**
     * Returns null, with only whitespace consumed, when current cannot start a name.
     */
    public char[] readName() {
        skipWhitespace();
        if (scanName()) {
            return takeText();
        }
        return null;
    }

    /**
     * Besides name-start letters, '_', ':' and '#' may begin a name; '#' is not a name char, so it
     * can appear only first, which lets a numeric reference scan as one name. Leaves
     * tokenStart..currentPosition spanning the name.
     */
    private boolean scanName() {
        if (!isNameStartChar(current) && current != '_' && current != ':' && current != '#') {
            return false;
        }
        tokenStart = currentPosition;
        advance();
        while (isNameChar(current)) {
            advance();
        }
        return true;
    }

    /**
     * The error is placed at position - 1, the index of current.
     */
    private void expectName() {
        if (!scanName()) {
            new ParseError(position - 1, position).expectedName();
        }
    }

    /**
     * The opening quote, single or double, sets which char closes the value, so the other kind may
     * appear inside: 'a"b' yields a"b. Any other start reports a missing '"' and aborts. Chars
     * left in buffer by an untaken TEXT token would be prepended to the value, so getBufferText
     * must be called first.
     */
    public char[] readQuotedValue() {
        skipWhitespace();
        if (current != '"' && current != '\'') {
            new ParseError(position - 1, position).expected('"');
            throw new AbortException();
        }
        char expect = current;
        // Consumes the opening quote; each later advance returns one char of the value.
        advance();
        do {
            char c2 = advance();
            // End of input or '<' inside a value is reported as a missing closing quote.
            if (c2 == EOF || c2 == '<') {
                reportExpected(expect);
            } else if (c2 == expect) {
                break;
            } else if (c2 == '&') {
                c2 = readReference();
            }
            buffer[++bufferIndex] = c2;
        } while (true);

        // The collected chars are interned, so equal values share one array.
        char[] chars = takeBuffer();
        return symbols.internRange(chars, 0, chars.length);
    }

    /**
     * Hands out and clears the character data collected by the last TEXT token; call it before the
     * next TEXT or readQuotedValue, which append to the same buffer.
     */
    public char[] getBufferText() {
        return takeBuffer();
    }

    /**
     * Called with '&' already consumed and current on the name's first char; reads the name,
     * requires a ';' after it and maps the name to a single char.
     */
    private char readReference() {
        expectName();
        char[] name = takeText();
        expect(';');
        // Entity names are interned, so reference equality suffices.
        if (name == entityAmp) {
            return '&';
        }
        if (name == entityApos) {
            return '\'';
        }
        if (name == entityGt) {
            return '>';
        }
        if (name == entityLt) {
            return '<';
        }
        if (name == entityQuot) {
            return '"';
        }
        if (name == entityHyphen) {
            return '-';
        }
        // Hexadecimal character reference
        if (startsWith(name, hexPrefix)) {
            // The chars after the prefix are read as base 16, so a remainder of 41 gives 65, 'A';
            // the cast to char keeps only the low 16 bits, and a non-hex or empty remainder makes
            // Integer.valueOf throw NumberFormatException.
            return (char) Integer.valueOf(new String(name, hexPrefix.length, name.length - hexPrefix.length), 16).intValue();
        }

        // Any other name is reported over its span and scanning stops with AbortException.
        new ParseError(tokenStart, currentPosition).unknownEntity();
        throw new AbortException();
    }

    /**
     * Checks the prefix from its last char down to the first; a name shorter than the prefix fails
     * at once, and a name equal to it matches.
     */
    private boolean startsWith(char[] name, char[] prefix) {
        int len = name.length;
        int alen = prefix.length;
        if (len < prefix.length) {
            return false;
        }
        for (int i = alen; --i >= 0; ) {
            if (prefix[i] != name[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Consumes c, or reports it as expected at the last consumed char.
     */
    private void expect(char c) {
        if (!accept(c)) {
            reportExpected(c);
        }
    }

    /**
     * Chars allowed after the first char of a name: name-start letters plus digits, '.', '-', '_',
     * ':', combining chars and extenders.
     */
    private static boolean isNameChar(char c) {
        return isNameStartChar(c) ||
                isDigit(c) ||
                c == '.' ||
                c == '-' ||
                c == '_' ||
                c == ':' ||
                isCombiningChar(c) ||
                isExtender(c);
    }

    private static boolean isNameStartChar(char c) {
        if (isBasicLetter(c)) {
            return true;
        }
        return isIdeographic(c);
    }

    /**
     * Decimal code point ranges, starting with ASCII A-Z and a-z; inside a group the
     * non-short-circuit '|' gives the same result as '||' on booleans. Being a char, c covers only
     * the 16-bit range.
     */
    private static boolean isBasicLetter(char c) {
        return (c >= 65 && c <= 90)
                || (c >= 97 && c <= 122)
                || (c >= 192 && c <= 214)
                || (c >= 216 && c <= 246)
                || (c >= 248 && c <= 255)
                || (c >= 256 && c <= 305)
                || (c >= 308 && c <= 318)
                || (c >= 321 && c <= 328)
                || (c >= 330 && c <= 382)
                || (c >= 384 && c <= 451)
                || (c >= 461 && c <= 496)
                || (c >= 500 && c <= 501)
                || (c >= 506 && c <= 535)
                || (c >= 592 && c <= 680)
                || (c >= 699 && c <= 705)
                || (c == 902 | (c >= 904 && c <= 906))
                || (c == 908 | (c >= 910 && c <= 929))
                || (c >= 931 && c <= 974)
                || (c >= 976 && c <= 982)
                || (c == 986 | c == 988 | c == 990 | c == 992 | (c >= 994 && c <= 1011))
                || (c >= 1025 && c <= 1036)
                || (c >= 1038 && c <= 1103)
                || (c >= 1105 && c <= 1116)
                || (c >= 1118 && c <= 1153)
                || (c >= 1168 && c <= 1220)
                || (c >= 1223 && c <= 1224)
                || (c >= 1227 && c <= 1228)
                || (c >= 1232 && c <= 1259)
                || (c >= 1262 && c <= 1269)
                || (c >= 1272 && c <= 1273)
                || (c >= 1329 && c <= 1366)
                || (c == 1369 | (c >= 1377 && c <= 1414))
                || (c >= 1488 && c <= 1514)
                || (c >= 1520 && c <= 1522)
                || (c >= 1569 && c <= 1594)
                || (c >= 1601 && c <= 1610)
                || (c >= 1649 && c <= 1719)
                || (c >= 1722 && c <= 1726)
                || (c >= 1728 && c <= 1742)
                || (c >= 1744 && c <= 1747)
                || (c == 1749 | (c >= 1765 && c <= 1766))
                || (c >= 2309 && c <= 2361)
                || (c == 2365 | (c >= 2392 && c <= 2401))
                || (c >= 2437 && c <= 2444)
                || (c >= 2447 && c <= 2448)
                || (c >= 2451 && c <= 2472)
                || (c >= 2474 && c <= 2480)
                || (c == 2482 | (c >= 2486 && c <= 2489))
                || (c >= 2524 && c <= 2525)
                || (c >= 2527 && c <= 2529)
                || (c >= 2544 && c <= 2545)
                || (c >= 2565 && c <= 2570)
                || (c >= 2575 && c <= 2576)
                || (c >= 2579 && c <= 2600)
                || (c >= 2602 && c <= 2608)
                || (c >= 2610 && c <= 2611)
                || (c >= 2613 && c <= 2614)
                || (c >= 2616 && c <= 2617)
                || (c >= 2649 && c <= 2652)
                || (c == 2654 | (c >= 2674 && c <= 2676))
                || (c >= 2693 && c <= 2699)
                || (c == 2701 | (c >= 2703 && c <= 2705))
                || (c >= 2707 && c <= 2728)
                || (c >= 2730 && c <= 2736)
                || (c >= 2738 && c <= 2739)
                || (c >= 2741 && c <= 2745)
                || (c == 2749 | c == 2784 | (c >= 2821 && c <= 2828))
                || (c >= 2831 && c <= 2832)
                || (c >= 2835 && c <= 2856)
                || (c >= 2858 && c <= 2864)
                || (c >= 2866 && c <= 2867)
                || (c >= 2870 && c <= 2873)
                || (c == 2877 | (c >= 2908 && c <= 2909))
                || (c >= 2911 && c <= 2913)
                || (c >= 2949 && c <= 2954)
                || (c >= 2958 && c <= 2960)
                || (c >= 2962 && c <= 2965)
                || (c >= 2969 && c <= 2970)
                || (c == 2972 | (c >= 2974 && c <= 2975))
                || (c >= 2979 && c <= 2980)
                || (c >= 2984 && c <= 2986)
                || (c >= 2990 && c <= 2997)
                || (c >= 2999 && c <= 3001)
                || (c >= 3077 && c <= 3084)
                || (c >= 3086 && c <= 3088)
                || (c >= 3090 && c <= 3112)
                || (c >= 3114 && c <= 3123)
                || (c >= 3125 && c <= 3129)
                || (c >= 3168 && c <= 3169)
                || (c >= 3205 && c <= 3212)
                || (c >= 3214 && c <= 3216)
                || (c >= 3218 && c <= 3240)
                || (c >= 3242 && c <= 3251)
                || (c >= 3253 && c <= 3257)
                || (c == 3294 | (c >= 3296 && c <= 3297))
                || (c >= 3333 && c <= 3340)
                || (c >= 3342 && c <= 3344)
                || (c >= 3346 && c <= 3368)
                || (c >= 3370 && c <= 3385)
                || (c >= 3424 && c <= 3425)
                || (c >= 3585 && c <= 3630)
                || (c == 3632 | (c >= 3634 && c <= 3635))
                || (c >= 3648 && c <= 3653)
                || (c >= 3713 && c <= 3714)
                || (c == 3716 | (c >= 3719 && c <= 3720))
                || (c == 3722 | c == 3725 | (c >= 3732 && c <= 3735))
                || (c >= 3737 && c <= 3743)
                || (c >= 3745 && c <= 3747)
                || (c == 3749 | c == 3751 | (c >= 3754 && c <= 3755))
                || (c >= 3757 && c <= 3758)
                || (c == 3760 | (c >= 3762 && c <= 3763))
                || (c == 3773 | (c >= 3776 && c <= 3780))
                || (c >= 3904 && c <= 3911)
                || (c >= 3913 && c <= 3945)
                || (c >= 4256 && c <= 4293)
                || (c >= 4304 && c <= 4342)
                || (c == 4352 | (c >= 4354 && c <= 4355))
                || (c >= 4357 && c <= 4359)
                || (c == 4361 | (c >= 4363 && c <= 4364))
                || (c >= 4366 && c <= 4370)
                || (c == 4412 | c == 4414 | c == 4416 | c == 4428 | c == 4430 | c == 4432 | (c >= 4436 && c <= 4437))
                || (c == 4441 | (c >= 4447 && c <= 4449))
                || (c == 4451 | c == 4453 | c == 4455 | c == 4457 | (c >= 4461 && c <= 4462))
                || (c >= 4466 && c <= 4467)
                || (c == 4469 | c == 4510 | c == 4520 | c == 4523 | (c >= 4526 && c <= 4527))
                || (c >= 4535 && c <= 4536)
                || (c == 4538 | (c >= 4540 && c <= 4546))
                || (c == 4587 | c == 4592 | c == 4601 | (c >= 7680 && c <= 7835))
                || (c >= 7840 && c <= 7929)
                || (c >= 7936 && c <= 7957)
                || (c >= 7960 && c <= 7965)
                || (c >= 7968 && c <= 8005)
                || (c >= 8008 && c <= 8013)
                || (c >= 8016 && c <= 8023)
                || (c == 8025 | c == 8027 | c == 8029 | (c >= 8031 && c <= 8061))
                || (c >= 8064 && c <= 8116)
                || (c >= 8118 && c <= 8124)
                || (c == 8126 | (c >= 8130 && c <= 8132))
                || (c >= 8134 && c <= 8140)
                || (c >= 8144 && c <= 8147)
                || (c >= 8150 && c <= 8155)
                || (c >= 8160 && c <= 8172)
                || (c >= 8178 && c <= 8180)
                || (c >= 8182 && c <= 8188)
                || (c == 8486 | (c >= 8490 && c <= 8491))
                || (c == 8494 | (c >= 8576 && c <= 8578))
                || (c >= 12353 && c <= 12436)
                || (c >= 12449 && c <= 12538)
                || (c >= 12549 && c <= 12588)
                || (c >= 44032 && c <= 55203);
    }

    /**
     * Ideographic chars may start a name just like letters.
     */
    private static boolean isIdeographic(char c) {
        return (c >= 19968 && c <= 40869) || (c == 12295 | (c >= 12321 && c <= 12329));
    }

    private static boolean isCombiningChar(char c) {
        return (c >= 768 && c <= 837)
                || (c >= 864 && c <= 865)
                || (c >= 1155 && c <= 1158)
                || (c >= 1425 && c <= 1441)
                || (c >= 1443 && c <= 1465)
                || (c >= 1467 && c <= 1469)
                || (c == 1471 | (c >= 1473 && c <= 1474))
                || (c == 1476 | (c >= 1611 && c <= 1618))
                || (c == 1648 | (c >= 1750 && c <= 1756))
                || (c >= 1757 && c <= 1759)
                || (c >= 1760 && c <= 1764)
                || (c >= 1767 && c <= 1768)
                || (c >= 1770 && c <= 1773)
                || (c >= 2305 && c <= 2307)
                || (c == 2364 | (c >= 2366 && c <= 2380))
                || (c == 2381 | (c >= 2385 && c <= 2388))
                || (c >= 2402 && c <= 2403)
                || (c >= 2433 && c <= 2435)
                || (c == 2492 | c == 2494 | c == 2495 | (c >= 2496 && c <= 2500))
                || (c >= 2503 && c <= 2504)
                || (c >= 2507 && c <= 2509)
                || (c == 2519 | (c >= 2530 && c <= 2531))
                || (c == 2562 | c == 2620 | c == 2622 | c == 2623 | (c >= 2624 && c <= 2626))
                || (c >= 2631 && c <= 2632)
                || (c >= 2635 && c <= 2637)
                || (c >= 2672 && c <= 2673)
                || (c >= 2689 && c <= 2691)
                || (c == 2748 | (c >= 2750 && c <= 2757))
                || (c >= 2759 && c <= 2761)
                || (c >= 2763 && c <= 2765)
                || (c >= 2817 && c <= 2819)
                || (c == 2876 | (c >= 2878 && c <= 2883))
                || (c >= 2887 && c <= 2888)
                || (c >= 2891 && c <= 2893)
                || (c >= 2902 && c <= 2903)
                || (c >= 2946 && c <= 2947)
                || (c >= 3006 && c <= 3010)
                || (c >= 3014 && c <= 3016)
                || (c >= 3018 && c <= 3021)
                || (c == 3031 | (c >= 3073 && c <= 3075))
                || (c >= 3134 && c <= 3140)
                || (c >= 3142 && c <= 3144)
                || (c >= 3146 && c <= 3149)
                || (c >= 3157 && c <= 3158)
                || (c >= 3202 && c <= 3203)
                || (c >= 3262 && c <= 3268)
                || (c >= 3270 && c <= 3272)
                || (c >= 3274 && c <= 3277)
                || (c >= 3285 && c <= 3286)
                || (c >= 3330 && c <= 3331)
                || (c >= 3390 && c <= 3395)
                || (c >= 3398 && c <= 3400)
                || (c >= 3402 && c <= 3405)
                || (c == 3415 | c == 3633 | (c >= 3636 && c <= 3642))
                || (c >= 3655 && c <= 3662)
                || (c == 3761 | (c >= 3764 && c <= 3769))
                || (c >= 3771 && c <= 3772)
                || (c >= 3784 && c <= 3789)
                || (c >= 3864 && c <= 3865)
                || (c == 3893 | c == 3895 | c == 3897 | c == 3902 | c == 3903 | (c >= 3953 && c <= 3972))
                || (c >= 3974 && c <= 3979)
                || (c >= 3984 && c <= 3989)
                || (c == 3991 | (c >= 3993 && c <= 4013))
                || (c >= 4017 && c <= 4023)
                || (c == 4025 | (c >= 8400 && c <= 8412))
                || (c == 8417 | (c >= 12330 && c <= 12335))
                || (c == 12441 | c == 12442);
    }

    /**
     * ASCII '0' to '9' followed by further decimal code point ranges; digits may follow a name's
     * first char but cannot start it.
     */
    private static boolean isDigit(char c) {
        return (c >= '0' && c <= '9')
                || (c >= 1632 && c <= 1641)
                || (c >= 1776 && c <= 1785)
                || (c >= 2406 && c <= 2415)
                || (c >= 2534 && c <= 2543)
                || (c >= 2662 && c <= 2671)
                || (c >= 2790 && c <= 2799)
                || (c >= 2918 && c <= 2927)
                || (c >= 3047 && c <= 3055)
                || (c >= 3174 && c <= 3183)
                || (c >= 3302 && c <= 3311)
                || (c >= 3430 && c <= 3439)
                || (c >= 3664 && c <= 3673)
                || (c >= 3792 && c <= 3801)
                || (c >= 3872 && c <= 3881);
    }

    /**
     * Extender chars may follow a name's first char but cannot start it.
     */
    private static boolean isExtender(char c) {
        return (c == 183 | c == 720 | c == 721 | c == 903 | c == 1600 | c == 3654 | c == 3782 | c == 12293
                | (c >= 12337 && c <= 12341))
                || (c >= 12445 && c <= 12446)
                || (c >= 12540 && c <= 12542);
    }

    /**
     * Start and end are both currentOffset(), the last consumed char.
     */
    private void reportExpected(char c) {
        new ParseError(currentOffset(), currentOffset()).expected(c);
    }

    /**
     * For START_TAG, END_TAG and COMMENT this is the index of the '<'.
     */
    public int getTokenStart() {
        return tokenStart;
    }

    /**
     * currentPosition indexes current, so one less is the char most recently consumed by advance.
     */
    public int currentOffset() {
        return currentPosition - 1;
    }
}
