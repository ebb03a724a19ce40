package com.fenreren.soar.ir;

/**
 * What an IR operand can name besides values: a method (a call target) among others.
 */
public interface Operand {
}
