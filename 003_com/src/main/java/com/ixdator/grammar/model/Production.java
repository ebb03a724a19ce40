package com.ixdator.grammar.model;

/**
 * The alternatives of a rule, tried in order.
 */
public class Production {
	public Alternative[] alternatives;
	/** Several alternatives start with a terminal: the rule chooses by token type. */
	public boolean hasTokenTypes;

	public Production() {
	}

	public Production(Alternative[] alternatives) {
		this.alternatives = alternatives;
	}

	public Production(Alternative first, Alternative[] others) {
		alternatives = new Alternative[others.length + 1];
		alternatives[0] = first;
		System.arraycopy(others, 0, alternatives, 1, others.length);
	}

	public void prepare() {
		int terminals = 0;
		for (int i = 0; i < alternatives.length; i++) {
			alternatives[i].prepare();
			if (alternatives[i].startsWithTerminal())
				terminals++;
		}
		hasTokenTypes = terminals > 1;
	}

	/** Names the token types the rule chooses on (known once the rule's source is written). */
	public String tokenTypeNote(String tokenTypeName) {
		StringBuffer note = new StringBuffer(tokenTypeName).append(" :");
		for (int i = 0; i < alternatives.length; i++)
			if (alternatives[i].startsWithTerminal())
				note.append(' ').append(((Terminal) alternatives[i].terms[alternatives[i].firstTerm()]).tokenName);
		return note.toString();
	}
}
