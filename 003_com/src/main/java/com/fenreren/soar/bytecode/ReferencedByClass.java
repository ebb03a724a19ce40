package com.fenreren.soar.bytecode;

/**
 * A class loaded because another class names it (super type, interface or constant pool).
 */
public class ReferencedByClass extends LoadingCause {

	private final RuntimeClass referrer;

	public ReferencedByClass(RuntimeClass referrer) {
		this.referrer = referrer;
	}

	@Override
	public String describe() {
		return "class is referenced by the class " + referrer;
	}
}
