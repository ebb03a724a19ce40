package com.ixdator.grammar.model;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Superclass of the parsers the tests generate: their scanner. Words are Identifier, #text# is a code, any other
 * character is the terminal its alias names; token types are the fields of the generated TerminalSymbols.
 */
public class TokenScanner {
	protected int tokenType = -1;
	/**
	 * Grammar code calls scanner.getIdentifier(), so scanner refers to this scanner.
	 */
	protected TokenScanner scanner = this;
	private Map<?, ?> aliases;
	private Matcher tokens;

	public void read(String text, Map<?, ?> aliases) {
		this.aliases = aliases;
		// Group 1 is the text between # marks; \w+ is a word; any other single non-space character
		// is a token of its own.
		tokens = Pattern.compile("#([^#]*)#|\\w+|\\S").matcher(text);
	}

	public int getTokenType() {
		String name = !tokens.find() ? "EOF" : tokens.group(1) != null ? "code" : tokens.group().matches("\\w+") ? "Identifier" : (String) aliases.get(tokens.group());
		try {
			// TerminalSymbols is generated and loaded with the parser, so it is found through the
			// parser's own class loader.
			Field field = Class.forName("TerminalSymbols", true, getClass().getClassLoader()).getField(name);
			field.setAccessible(true);
			return field.getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(tokens.group(), e);
		}
	}

	public String getIdentifier() {
		return tokens.group();
	}

	public String getCode() {
		return tokens.group(1);
	}
}
