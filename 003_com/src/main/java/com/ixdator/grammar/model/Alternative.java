package com.ixdator.grammar.model;

/**
 * A sequence of terms, one of the alternatives of a production. Its first term (after the leading codes) decides
 * whether it matches; once it has matched, a term that fails throws a ParseException naming what was expected.
 */
public class Alternative {
	public Term[] terms;

	public Alternative() {
	}

	public Alternative(Term[] terms) {
		this.terms = terms;
	}

	/** The index of the first term that is not a code, terms.length if there is none. */
	int firstTerm() {
		int i = 0;
		while (i < terms.length && terms[i] instanceof Code)
			i++;
		return i;
	}

	boolean isEmpty() {
		return firstTerm() == terms.length;
	}

	boolean startsWithTerminal() {
		return !isEmpty() && terms[firstTerm()] instanceof Terminal;
	}

	void prepare() {
		for (int i = 0; i < terms.length; i++)
			for (int j = 0; j < i; j++)
				if (terms[i].isNonTerminal() && terms[i].repeat != Term.NoRepeat && terms[j].isNonTerminal() && terms[j].repeat == Term.NoRepeat
						&& ((NonTerminal) terms[i]).ruleName.equals(((NonTerminal) terms[j]).ruleName))
					terms[i].multiple = true;
	}

	String[] getCorrections(int level, GenerationContext context) {
		return isEmpty() ? new String[0] : terms[firstTerm()].getCorrections(level, context);
	}

	/** Writes the terms, then tail in the innermost block, then closes the blocks the terms opened. */
	void appendSource(GenerationContext context, StringBuffer result, int indent, String tail) {
		int first = firstTerm(), depth = 0;
		Term[] openers = new Term[terms.length];
		if (first > 0) {
			Term.appendIndent(result, indent++);
			result.append('{');
		}
		for (int i = 0; i < terms.length; i++)
			if (i == first && terms[i].repeat == Term.NoRepeat) {
				terms[i].appendCheck(context, result, indent + depth);
				openers[depth++] = terms[i];
			} else {
				terms[i].appendCall(context, result, indent + depth);
				if (terms[i].opensBlock(context))
					openers[depth++] = terms[i];
			}
		if (tail != null) {
			Term.appendIndent(result, indent + depth);
			result.append(tail);
		}
		while (depth > 0) {
			Term.appendIndent(result, indent + --depth);
			result.append('}');
			if (depth > 0) {
				Term.appendIndent(result, indent + depth);
				result.append("throw new ParseException(new String[] {");
				String[] expected = openers[depth].getCorrections(0, context);
				for (int i = 0; i < expected.length; i++)
					result.append(i > 0 ? ", \"" : "\"").append(expected[i]).append('"');
				result.append("});");
			}
		}
		if (first > 0) {
			Term.appendIndent(result, --indent);
			result.append('}');
		}
	}

	void appendTo(StringBuffer result) {
		for (int i = 0; i < terms.length; i++) {
			result.append(' ');
			terms[i].appendTo(result);
			if (terms[i].repeat != Term.NoRepeat)
				result.append(terms[i].repeat == Term.Multi ? '+' : '*');
		}
	}
}
