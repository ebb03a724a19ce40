package com.fenreren.soar.linker.code;

/**
 * A block of the code section that code and data refer to, named by its symbol.
 */
public class CodeBlock {

	public final String name;

	public CodeBlock(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
