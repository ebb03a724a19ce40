package com.fenreren.soar.bytecode;

/**
 * The owner of a sealed loader: no class may be added to it any more.
 */
public class Seal implements Owner {
}
