package com.fenreren.soar.bytecode;

/**
 * An interned string constant a method uses.
 */
public class Symbol extends Attribute {

	public final char[] text;

	public Symbol(char[] text) {
		this.text = text;
	}
}
