package com.ixdator.grammar.model;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.lang.model.SourceVersion;

/**
 * The state of the generation of one rule method: its local variables, declared at its top, and its counters.
 */
public class GenerationContext {
	final ParserWriter writer;
	/**
	 * Insertion order keeps declarations in order of first use. Declaring a name again keeps its
	 * place and replaces its type.
	 */
	private final Map<String, String> variables = new LinkedHashMap<String, String>();
	private int counters;

	public GenerationContext(ParserWriter writer) {
		this.writer = writer;
	}

	public Rule findRule(String ruleName) {
		Rule rule = writer.rules.get(ruleName);
		if (rule == null)
			throw new GenerationException("Undefined rule : " + ruleName);
		return rule;
	}

	/** Declares a variable of the type (of an array of it if the name ends with _array); gives its name. */
	public String declareVariable(String name, String type) {
		variables.put(name, name.endsWith("_array") ? type + "[]" : type);
		return name;
	}

	public String typeOf(String ruleName) {
		return findRule(ruleName).returnType;
	}

	public String nextCounterName() {
		// Counters are numbered from 1 within one context: counter1, counter2, and so on.
		return "counter" + ++counters;
	}

	/** Tells whether the term calls a rule that always matches (it ends with an empty alternative). */
	public boolean needsDeclaration(Term term) {
		if (!term.isNonTerminal())
			return false;
		Alternative[] alternatives = findRule(term.getExpression(this)).production.alternatives;
		// Only the last alternative can be empty, as checkConsistency requires.
		return alternatives[alternatives.length - 1].isEmpty();
	}

	public boolean isObjectType(String type) {
		// Every non-keyword is treated as an object type, since primitive names are keywords.
		return !SourceVersion.isKeyword(type);
	}

	String failValue(String type) {
		// This is the default for declarations and for no-match returns. For example, int gives 0
		// and String gives null.
		return isObjectType(type) ? "null" : type.equals("boolean") ? "false" : "0";
	}

	/** The TerminalSymbols field of a terminal: its alias, else the symbol itself, which must be a Java name. */
	String tokenName(String symbol) {
		String name = (String) writer.grammar.aliases.get(symbol);
		if (name == null)
			name = symbol;
		if (!SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name))
			throw new GenerationException("No alias for the terminal : " + symbol);
		// Each token is added once, in order of first use.
		if (!writer.tokens.contains(name))
			writer.tokens.addElement(name);
		return name;
	}

	void appendDeclarations(StringBuffer result, int indent) {
		for (Map.Entry<String, String> variable : variables.entrySet()) {
			Term.appendIndent(result, indent);
			result.append(variable.getValue()).append(' ').append(variable.getKey()).append(" = ").append(failValue(variable.getValue())).append(';');
		}
	}
}
