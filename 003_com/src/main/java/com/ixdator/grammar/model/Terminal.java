/*
 * Writes the token-type test for a terminal, either opening a block that holds the rest of the
 * alternative or, for repeated terminals, looping while the type matches.
 */
package com.ixdator.grammar.model;

/**
 * A terminal symbol, matched against the token type the scanner gives (a field of TerminalSymbols named by the
 * symbol or its alias).
 */
public class Terminal extends Term {
	public String symbol;
	String tokenName;

	public Terminal() {
	}

	public Terminal(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public String getExpression(GenerationContext context) {
		// Stores the resolved name as a side effect, which Production.tokenTypeNote reads, so the
		// source has to be written before that note.
		return tokenName = context.tokenName(symbol);
	}

	@Override
	public String[] getCorrections(int level, GenerationContext context) {
		return new String[] { symbol };
	}

	@Override
	public void appendCheck(GenerationContext context, StringBuffer result, int indent) {
		appendIndent(result, indent);
		result.append("if (getTokenType(").append(getExpression(context)).append(")){");
	}

	@Override
	public void appendCall(GenerationContext context, StringBuffer result, int indent) {
		// Matched once: the consuming call opens a block that the enclosing alternative closes
		// with its ParseException.
		if (repeat == NoRepeat) {
			appendIndent(result, indent);
			result.append("if (getAndConsumeTokenType(").append(getExpression(context)).append(")){");
			return;
		}
		// Multi first opens a checked block requiring one occurrence, then loops over the rest;
		// MultiOrNull writes only the loop and opens no block.
		if (repeat == Multi)
			appendCheck(context, result, indent);
		appendIndent(result, indent);
		result.append("while (getTokenType(").append(getExpression(context)).append("));");
	}

	@Override
	public void appendTo(StringBuffer result) {
		result.append('<').append(symbol).append('>');
	}
}
