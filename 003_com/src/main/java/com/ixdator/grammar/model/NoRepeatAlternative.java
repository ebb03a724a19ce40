package com.ixdator.grammar.model;

/**
 * The empty alternative: it holds only codes, so it always matches; it comes last in its production.
 */
public class NoRepeatAlternative extends Alternative {
}
