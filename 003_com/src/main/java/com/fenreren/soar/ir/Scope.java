package com.fenreren.soar.ir;

/**
 * Where variables are declared: a method graph.
 */
public interface Scope {
}
