/*
 * Writes the Java code for a parenthesised group of terms as a loop that runs the group's
 * alternative, counts its matches and, for the repeating modes, gathers the value of the group's
 * first non-repeated non-terminal into an array. The code that blocks left open here are closed by
 * Alternative.appendSource, which also writes the ParseException that follows when too few matches
 * occurred.
 */
package com.ixdator.grammar.model;

/**
 * A group of terms matched as one term, written "( terms )" with its repeat mode: each match of the group adds
 * the value of its first non-terminal to the array named after that rule.
 */
public class SeparatedTerms extends Term {
	public Alternative alternative;

	public SeparatedTerms() {
	}

	public SeparatedTerms(Alternative alternative) {
		this.alternative = alternative;
	}

	/**
	 * Only a non-terminal matched once can be the element; with none, the group has no array and
	 * getVariableName gives null.
	 */
	private NonTerminal element() {
		for (int i = 0; i < alternative.terms.length; i++)
			if (alternative.terms[i].isNonTerminal() && alternative.terms[i].repeat == NoRepeat)
				return (NonTerminal) alternative.terms[i];
		return null;
	}

	@Override
	public String getExpression(GenerationContext context) {
		return getVariableName();
	}

	@Override
	public String getVariableName() {
		NonTerminal element = element();
		return element == null ? null : element.ruleName + "_array";
	}

	@Override
	public String[] getCorrections(int level, GenerationContext context) {
		return alternative.getCorrections(level, context);
	}

	@Override
	public void appendCall(GenerationContext context, StringBuffer result, int indent) {
		NonTerminal element = element();
		String counter = context.declareVariable(context.nextCounterName(), "int");
		appendIndent(result, indent);
		result.append(counter).append(" = 0;");
		appendIndent(result, indent);
		result.append("for (;;) {");
		// The tail runs in the innermost block, reached only when every term of the group matched:
		// NoRepeat leaves the loop after one match, and the repeating modes push the element and
		// try again.
		String tail = counter + "++; ";
		if (repeat == NoRepeat)
			tail += "break;";
		else
			tail += (element == null ? "" : "pushArrayElement(" + element.ruleName + "); ") + "continue;";
		alternative.appendSource(context, result, indent + 1, tail);
		// The first check failing falls through to this break, ending the loop with the matches
		// counted so far.
		appendIndent(result, indent + 1);
		result.append("break;}");
		// For NoRepeat and Multi, this block is left open and closed by the enclosing alternative,
		// so a count of 0 leads to its ParseException; MultiOrNull accepts zero matches.
		if (repeat != MultiOrNull) {
			appendIndent(result, indent);
			result.append("if (").append(counter).append(" > 0){");
		}
		if (repeat != NoRepeat && element != null) {
			String type = context.typeOf(element.ruleName);
			// Inside the open block for Multi, hence one more indent. For example, 3 matches leave
			// 3 pushed elements, which fill the array from index 2 down to 0 in match order.
			appendFinish(result, indent + (repeat == Multi ? 1 : 0), context.declareVariable(getVariableName(), type), counter, type);
		}
	}

	@Override
	public void appendTo(StringBuffer result) {
		result.append('(');
		alternative.appendTo(result);
		result.append(" )");
	}
}
