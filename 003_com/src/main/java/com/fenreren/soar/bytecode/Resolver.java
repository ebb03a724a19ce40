package com.fenreren.soar.bytecode;

/**
 * Resolves the members that code references.
 */
public class Resolver {

	/** A method can be resolved when it has code or is bound natively. */
	public boolean canResolve(Method method) {
		return method.isNative() || method.codeLength > 0;
	}
}
