package com.ist.microej.font;

import java.text.ParseException;
import java.util.List;

/**
 * Parses the ranges of a font list line: {@code CustomRange (',' CustomRange)*} with {@code CustomRange ::= Number |
 * Number '-' Number} (decimal or 0x hexadecimal codes), or a Unicode block name as the JDK knows it
 * ({@link Character.UnicodeBlock#forName}, e.g. {@code BASIC_LATIN}), optionally followed by sub-ranges in
 * parentheses, custom ranges that must lie in the block.
 */
public class RangesHelper {
	/**
	 * Adds the range of the block {@code name} to {@code list}, or only the sub-ranges {@code args} of it.
	 *
	 * @return {@code false} if no block has this name.
	 */
	public static boolean addNamedRange(List list, String name, String args) throws ParseException {
		Character.UnicodeBlock block;
		try {
			block = Character.UnicodeBlock.forName(name);
		} catch (IllegalArgumentException e) {
			return false;
		}
		int first = 0;
		while (Character.UnicodeBlock.of(first) != block) {
			if (++first > Character.MAX_CODE_POINT) {
				throw new ParseException("no code point is in this block", 0);
			}
		}
		int last = first;
		while (last < Character.MAX_CODE_POINT && Character.UnicodeBlock.of(last + 1) == block) {
			last++;
		}
		if (args == null) {
			list.add(new Range(first, last));
			return true;
		}
		int size = list.size();
		addRange(list, args);
		for (int i = size; i < list.size(); i++) {
			Range range = (Range) list.get(i);
			if (range.first < first || range.last > last) {
				throw new ParseException(args + " is not in " + name, 0);
			}
		}
		return true;
	}

	/** Adds the custom ranges of {@code text} ({@code 0x20-0x7e,0xa0}) to {@code list}. */
	public static void addRange(List list, String text) throws ParseException {
		if (text.trim().isEmpty()) {
			return;
		}
		for (String part : text.split(",")) {
			int dash = part.indexOf('-');
			try {
				int first = Integer.decode(part.substring(0, dash == -1 ? part.length() : dash).trim());
				int last = dash == -1 ? first : Integer.decode(part.substring(dash + 1).trim());
				if (first < 0 || first > last) {
					throw new NumberFormatException();
				}
				list.add(new Range(first, last));
			} catch (NumberFormatException e) {
				throw new ParseException("not a code, a range of codes or a Unicode block name", 0);
			}
		}
	}
}
