package com.fenreren.soar.immutables.model;

/**
 * A value of an immutables document.
 */
public interface ImmutableNode {
}
