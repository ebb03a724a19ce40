package com.fenreren.soar.immutables.v2.values;

import com.fenreren.soar.immutables.v2.model.ImmutableNode;

/**
 * The null value of a null entry.
 */
public class NullValue implements ImmutableNode {
}
