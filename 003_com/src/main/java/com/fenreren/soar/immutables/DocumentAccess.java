package com.fenreren.soar.immutables;

/**
 * A document of immutables read into values.
 */
public interface DocumentAccess {
}
