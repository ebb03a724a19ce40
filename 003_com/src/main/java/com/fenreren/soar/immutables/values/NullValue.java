package com.fenreren.soar.immutables.values;

import com.fenreren.soar.immutables.model.ImmutableNode;

/**
 * The null value of a null entry.
 */
public class NullValue implements ImmutableNode {
}
