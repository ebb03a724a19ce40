package com.fenreren.soar.linker.code;

import com.fenreren.soar.bytecode.Method;

/**
 * The stub a method is called through: its code lies in a block of the code section.
 */
public class MethodStub {

	public final Method method;
	public final CodeBlock code;

	public MethodStub(Method method, CodeBlock code) {
		this.method = method;
		this.code = code;
	}
}
