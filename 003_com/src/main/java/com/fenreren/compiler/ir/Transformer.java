package com.fenreren.compiler.ir;

/**
 * Marks a pass that changes the statements of a {@link CodeUnit}.
 */
public interface Transformer {
}
