package com.ixdator.grammar.model;

/**
 * Thrown while the source of a parser is generated, when the grammar names something it does not define.
 */
public class GenerationException extends RuntimeException {

	public GenerationException(String message) {
		super(message);
	}
}
