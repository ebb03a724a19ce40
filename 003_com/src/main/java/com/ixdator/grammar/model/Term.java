package com.ixdator.grammar.model;

/**
 * A term of an alternative (terminal, non-terminal, code or group of terms) with its repeat mode. Each term writes
 * the Java code that matches it in the rule method of the generated parser; a check opens a block that holds the
 * rest of the alternative.
 */
public abstract class Term {
	/** Repeat modes: once, zero or more times (*), one or more times (+). */
	public static final int NoRepeat = 1, MultiOrNull = 2, Multi = 3;

	public int repeat = NoRepeat;
	/** The same rule was matched once just before in the alternative: its value is the first of the array. */
	boolean multiple;

	/** The Java expression that names the term in the generated code. */
	public abstract String getExpression(GenerationContext context);

	/** The symbols expected in place of the term, rules expanded down to level. */
	public abstract String[] getCorrections(int level, GenerationContext context);

	/** Writes the check of the first term of an alternative. */
	public void appendCheck(GenerationContext context, StringBuffer result, int indent) {
		appendCall(context, result, indent);
	}

	public abstract void appendCall(GenerationContext context, StringBuffer result, int indent);

	/** The variable that holds the value of the term, null if it has none. */
	public String getVariableName() {
		return null;
	}

	public boolean isNonTerminal() {
		return false;
	}

	/** Tells whether the term is written as a plain statement that cannot fail, not as a check opening a block. */
	public boolean requiresDeclaration(GenerationContext context) {
		return repeat == MultiOrNull;
	}

	boolean opensBlock(GenerationContext context) {
		return repeat == Multi || repeat == NoRepeat && !requiresDeclaration(context);
	}

	/** The value a failed call of the term gives, null if the call gives no value. */
	public String getFailValue(GenerationContext context) {
		return null;
	}

	public abstract void appendTo(StringBuffer result);

	static void appendIndent(StringBuffer result, int indent) {
		result.append('\r');
		for (int i = 0; i < indent; i++)
			result.append('\t');
	}

	static void appendPushArrayElement(StringBuffer result, int indent, String var) {
		appendIndent(result, indent);
		result.append("pushArrayElement(").append(var).append(");");
	}

	static void appendRepeatBody(StringBuffer result, int indent, String var, String counter) {
		appendIndent(result, indent);
		result.append(counter).append("++;");
		appendPushArrayElement(result, indent, var);
	}

	/** Pops the counter last pushed elements into a new array var. */
	static void appendFinish(StringBuffer result, int indent, String var, String counter, String type) {
		appendIndent(result, indent);
		result.append(var).append(" = new ").append(type).append('[').append(counter).append("];");
		appendIndent(result, indent);
		result.append("while (").append(counter).append(" > 0) ").append(var).append("[--").append(counter).append("] = (").append(type).append(") arraysStack[arraysStackPtr--];");
	}
}
