package com.fenreren.soar.codegen;

/**
 * The generated code of a method.
 */
public class FlowFrame {
}
