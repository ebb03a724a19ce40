package com.ixdator.grammar.model;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds what the generation of a parser shares between its rules: the rules by name and the token names of the
 * terminals met, which the support code declares in the interface TerminalSymbols.
 */
public class ParserWriter {
	final Grammar grammar;
	final Hashtable<String, Rule> rules = new Hashtable<String, Rule>();
	final Vector<String> tokens = new Vector<String>();

	public ParserWriter(Grammar grammar) {
		this.grammar = grammar;
	}

	/** Declares a token type for each terminal, numbered from 1 in the order met. */
	public void appendSupportCode(StringBuffer result) {
		result.append("\r\rinterface TerminalSymbols {");
		for (int i = 0; i < tokens.size(); i++)
			result.append("\r\tint ").append(tokens.elementAt(i)).append(" = ").append(i + 1).append(';');
		result.append("\r}");
	}
}
