package com.ixdator.grammar.model;

/**
 * Base of a grammar: names its start rule and writes its rules back as grammar text.
 */
public abstract class GrammarBase {

	public abstract String getStartRuleName(GenerationContext context);

	public abstract void appendRules(StringBuffer buffer);

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		appendRules(buffer);
		return buffer.toString();
	}
}
