package com.ixdator.grammar.model;

import java.util.Vector;

/**
 * A rule of the grammar: "returnType name = production ;". The generated parser gets a method per rule that
 * returns the value of the matched alternative, or the fail value (null, false or 0) when no alternative starts here.
 */
public class Rule {
	public String name;
	public String returnType;
	public Production production;
	/** The rule method is public. */
	public boolean api;
	public String tokenTypeName;
	ParserWriter writer;

	public Rule() {
	}

	public Rule(String returnType, String name, Production production) {
		this.returnType = returnType;
		this.name = name;
		this.production = production;
	}

	/** An empty alternative must come last: it always matches. */
	public boolean checkConsistency() {
		// The last alternative may be empty; no earlier one may be.
		for (int i = 0; i < production.alternatives.length - 1; i++)
			if (production.alternatives[i].isEmpty()) {
				System.out.println("Empty alternative before the last one in rule : " + name);
				return false;
			}
		return true;
	}

	public String getStartRuleName(GenerationContext context) {
		return name;
	}

	public void registerRule(ParserWriter writer) {
		this.writer = writer;
		// This must run before generation, because findRule and the contexts of getCorrections go
		// through the writer.
		tokenTypeName = name;
		writer.rules.put(name, this);
	}

	public void appendRuleSource(ParserWriter writer, StringBuffer result, int indent) {
		// A fresh context is made per method, so variables and counters restart for each rule.
		GenerationContext context = new GenerationContext(writer);
		StringBuffer body = new StringBuffer();
		Alternative[] alternatives = production.alternatives;
		for (int i = 0; i < alternatives.length; i++)
			alternatives[i].appendSource(context, body, indent + 1, null);
		// A last empty alternative always matches and returns. Otherwise control falls through to
		// the fail value.
		if (!alternatives[alternatives.length - 1].isEmpty()) {
			Term.appendIndent(body, indent + 1);
			body.append("return ").append(context.failValue(returnType)).append(';');
		}
		Term.appendIndent(result, indent);
		// The start rule is public even when api is false.
		result.append(api || name.equals(writer.grammar.getStartRuleName(context)) ? "public " : "private ");
		result.append(returnType).append(' ').append(name).append("() {");
		// Declarations are known only after the body is generated, which is why the body goes into
		// its own buffer that is appended afterwards.
		context.appendDeclarations(result, indent + 1);
		result.append(body);
		Term.appendIndent(result, indent);
		result.append('}');
	}

	/** The symbols that can start the rule, rules expanded down to level; the rule's name below level 0. */
	public String[] getCorrections(int level) {
		// With a level below 0, expansion stops and the rule stands for itself.
		if (level < 0)
			return new String[] { name };
		GenerationContext context = new GenerationContext(writer);
		Vector<String> corrections = new Vector<String>();
		for (int i = 0; i < production.alternatives.length; i++) {
			String[] some = production.alternatives[i].getCorrections(level, context);
			for (int j = 0; j < some.length; j++)
				if (!corrections.contains(some[j]))
					corrections.addElement(some[j]);
		}
		return corrections.toArray(new String[corrections.size()]);
	}

	public void appendTo(StringBuffer result) {
		result.append(returnType).append(' ').append(name).append(" =");
		for (int i = 0; i < production.alternatives.length; i++) {
			if (i > 0)
				result.append(" |");
			production.alternatives[i].appendTo(result);
		}
		result.append(" ;");
	}
}
