package com.fenreren.soar.ir;

/**
 * A visitor that produces text.
 */
public interface Printable {
}
