/*
 * A term that refers to another rule by name, with optional argument text, and writes Java that
 * calls that rule's generated method and compares the result with the fail value of the rule's
 * type. A single use writes an if-statement whose block is left open. A repeated use (+ or *)
 * writes a first call, a while loop that collects further results through pushArrayElement, and a
 * finish step through appendFinish. Variable names, types and fail values all come from the
 * GenerationContext.
 */
package com.ixdator.grammar.model;

public class NonTerminal extends Term {
	String ruleName;
	/**
	 * Stays null when the constructor receives an empty string, so the generated calls then get an
	 * empty argument list.
	 */
	String arguments;

	public NonTerminal() {
	}

	public NonTerminal(String name) {
		ruleName = name;
	}

	public NonTerminal(String name, String arguments) {
		ruleName = name;
		if (arguments.length() > 0)
			this.arguments = arguments;
	}

	@Override
	public String getExpression(GenerationContext context) {
		return ruleName;
	}

	@Override
	public String[] getCorrections(int level, GenerationContext context) {
		// Asks the referenced rule for its corrections at one level lower, so each nested rule
		// reference uses up one level.
		return context.findRule(ruleName).getCorrections(level - 1);
	}

	@Override
	public void appendCheck(GenerationContext context, StringBuffer result, int indent) {
		String varName = context.declareVariable(getVariableName(), context.typeOf(ruleName));
		appendIndent(result, indent);
		result.append("if ((");
		result.append(varName);
		result.append(" = ");
		result.append(ruleName);
		result.append("(");
		if (arguments != null)
			result.append(arguments);
		result.append(")) != " + getFailValue(context) + "){");
	}

	public void appendRepeat(StringBuffer result, GenerationContext context, int indent) {
		String loopVarName = context.declareVariable(ruleName, context.typeOf(ruleName));
		String varName = context.declareVariable(getVariableName(), context.typeOf(ruleName));
		String counterName = context.declareVariable(context.nextCounterName(), "int");

		// In the multiple case the counter starts at 1 and the loop variable's value is pushed
		// before the first new call, so that call's success sets the counter to 2.
		if (multiple) {
			appendIndent(result, indent);
			result.append(counterName).append(" = 1;");
			appendPushArrayElement(result, indent, loopVarName);
		} else if (repeat == MultiOrNull) {
			appendIndent(result, indent);
			result.append(varName);
			result.append(" = null; ");
		}
		appendIndent(result, indent);
		result.append("if ((");
		result.append(loopVarName);
		result.append(" = ");
		result.append(ruleName);
		result.append("(");
		if (arguments != null)
			result.append(arguments);
		result.append(")) != " + getFailValue(context) + "){");
		appendIndent(result, indent + 1);
		result.append(counterName);
		if (multiple)
			result.append(" = 2");
		else
			result.append(" = 1");
		result.append(";");
		appendPushArrayElement(result, indent + 1, loopVarName);
		appendIndent(result, indent + 1);
		result.append("while((");
		result.append(loopVarName);
		result.append(" = ");
		result.append(ruleName);
		result.append("(");
		if (arguments != null)
			result.append(arguments);
		result.append(")) != " + getFailValue(context) + "){");
		appendRepeatBody(result, indent + 2, loopVarName, counterName);
		result.append("}");
		// For MultiOrNull without multiple, the finish step goes inside the if block, which is
		// then closed, so a failed first call leaves the variable at the null set above.
		// Otherwise, with one call required, the if block is left open for the caller to close.
		if (repeat == MultiOrNull) {
			if (multiple)
				result.append("}");
			appendFinish(result, indent + (multiple ? 0 : 1), varName, counterName, context.typeOf(ruleName));
			if (!multiple)
				result.append("}");
		} else
			appendFinish(result, indent + 1, varName, counterName, context.typeOf(ruleName));
	}

	@Override
	public void appendCall(GenerationContext context, StringBuffer result, int indent) {
		if (repeat == NoRepeat) {
			String varName = context.declareVariable(getVariableName(), context.typeOf(ruleName));
			appendIndent(result, indent);
			// When a declaration is required, the result is assigned with no fail test; otherwise
			// an if-statement tests it and opens a block.
			if (requiresDeclaration(context)) {
				result.append(varName);
				result.append(" = ");
				result.append(ruleName);
				result.append("(");
				if (arguments != null)
					result.append(arguments);
				result.append(");");
			} else {
				result.append("if ((");
				result.append(varName);
				result.append(" = ");
				result.append(ruleName);
				result.append("(");
				if (arguments != null)
					result.append(arguments);
				result.append(")) != " + getFailValue(context) + "){");
			}
		} else
			appendRepeat(result, context, indent);
	}

	@Override
	public String getVariableName() {
		// A repeated reference to "expr" is stored in "expr_array", and a single one in "expr".
		return repeat == NoRepeat ? ruleName : ruleName + "_array";
	}

	@Override
	public boolean isNonTerminal() {
		return true;
	}

	@Override
	public boolean requiresDeclaration(GenerationContext context) {
		return super.requiresDeclaration(context) || context.needsDeclaration(this);
	}

	@Override
	public String getFailValue(GenerationContext context) {
		// Object-typed rules fail with null; for other types the context supplies the fail value.
		if (context.isObjectType(context.typeOf(ruleName)))
			return "null";
		return context.failValue(context.typeOf(ruleName));
	}

	@Override
	public void appendTo(StringBuffer result) {
		// Prints the reference back in grammar form, for example "name( args )".
		result.append(ruleName);
		if (arguments != null) {
			result.append("( ");
			result.append(arguments);
			result.append(" )");
		}
	}
}
