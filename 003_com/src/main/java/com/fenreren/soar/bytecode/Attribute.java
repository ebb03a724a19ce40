package com.fenreren.soar.bytecode;

/**
 * Something the compiler attaches to a method.
 */
public class Attribute {
}
