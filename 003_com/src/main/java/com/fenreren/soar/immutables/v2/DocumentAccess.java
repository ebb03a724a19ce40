package com.fenreren.soar.immutables.v2;

/**
 * A document of immutables read into values.
 */
public interface DocumentAccess {
}
