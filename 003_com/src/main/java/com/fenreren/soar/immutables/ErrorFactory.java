package com.fenreren.soar.immutables;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.errors.ParseError;

/**
 * The errors of immutables documents.
 */
public class ErrorFactory {

	/**
	 * These methods only build the error; callers attach the source location when reporting it.
	 */
	public ParseError typeMismatch(char[] found, char[] expected) {
		return new ParseError("type " + new String(found) + " does not match " + new String(expected));
	}

	public ParseError missingField(String name, RuntimeClass type) {
		return new ParseError("no field " + name + " in " + type);
	}

	public ParseError invalidValue() {
		return new ParseError("invalid value");
	}

	public ParseError objectDefinition(String id, String type) {
		return new ParseError("object " + id + ": type " + type + " is abstract");
	}

	public ParseError arrayObjectDefinition(String id, String type) {
		return new ParseError("object " + id + ": type " + type + " is an array type");
	}

	public ParseError arrayFallbackDefinition(String id, String type) {
		return new ParseError("array " + id + ": type " + type + " is not an array type");
	}

	/**
	 * length is the declared attribute text, and count is the number of child elements actually
	 * found.
	 */
	public ParseError arrayLengthMismatch(String id, String length, int count) {
		return new ParseError("array " + id + ": length " + length + " but " + count + " elements");
	}
}
