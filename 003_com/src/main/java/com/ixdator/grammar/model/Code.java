package com.ixdator.grammar.model;

/**
 * A semantic action: Java code copied into the rule method, where it reads the variables of the terms before it.
 */
public class Code extends Term {
	public String code;

	public Code() {
	}

	public Code(String code) {
		this.code = code;
	}

	@Override
	public String getExpression(GenerationContext context) {
		return code;
	}

	@Override
	public String[] getCorrections(int level, GenerationContext context) {
		return new String[0];
	}

	@Override
	public void appendCall(GenerationContext context, StringBuffer result, int indent) {
		appendIndent(result, indent);
		result.append(code);
	}

	@Override
	public boolean requiresDeclaration(GenerationContext context) {
		return true;
	}

	@Override
	public void appendTo(StringBuffer result) {
		result.append('#').append(code).append('#');
	}
}
