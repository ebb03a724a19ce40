package com.fenreren.compiler.optimization;

/**
 * Records that an optimisation changed a {@code CodeUnit}.
 */
public class OptimizationRecord {
}
