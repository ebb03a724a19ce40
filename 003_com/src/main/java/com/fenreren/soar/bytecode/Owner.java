package com.fenreren.soar.bytecode;

/**
 * What holds a class loader and its classes.
 */
public interface Owner {
}
