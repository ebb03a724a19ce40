package com.fenreren.soar.bytecode;

/**
 * The unit (set of immutables files) a restricted loader is bound to.
 */
public class Unit {
}
