package com.fenreren.soar.immutables.v2.model;

/**
 * A value of an immutables document.
 */
public interface ImmutableNode {
}
