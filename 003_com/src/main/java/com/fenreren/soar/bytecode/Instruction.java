package com.fenreren.soar.bytecode;

/**
 * A decoded bytecode instruction of a method.
 */
public class Instruction {
}
