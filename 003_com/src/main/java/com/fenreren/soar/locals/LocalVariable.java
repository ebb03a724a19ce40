package com.fenreren.soar.locals;

/**
 * A local variable of a compiled method: its name and descriptor, its slot and kind, and the code range
 * where it lives.
 */
public class LocalVariable {

	public final Symbol symbol;
	public final Type type;
	public final int startPc, endPc;

	public LocalVariable(char[] name, char[] descriptor, int code, int kind, int startPc, int endPc) {
		this.symbol = new Symbol(name, descriptor);
		this.type = new Type(code, kind);
		this.startPc = startPc;
		this.endPc = endPc;
	}

	/** The name and descriptor. */
	public static class Symbol {

		private final char[] name, descriptor;

		Symbol(char[] name, char[] descriptor) {
			this.name = name;
			this.descriptor = descriptor;
		}

		public char[] getName() {
			return name;
		}

		public char[] getDescriptor() {
			return descriptor;
		}
	}

	/** The slot (code) and value kind. */
	public static class Type {

		public final int code, kind;

		Type(int code, int kind) {
			this.code = code;
			this.kind = kind;
		}
	}
}
