package com.fenreren.compiler.ir;

/**
 * Codes of the IR: the type of an int, the {@link Operation} operators and the {@link IfStatement} comparisons.
 */
public interface IrConstants {

    int TYPE_INT = 131073;

    int ADD = 1, SUB = 2, MUL = 3, DIV = 4;

    int LT = 13, LE = 14, GE = 15, GT = 16;

    // Indexed by code; 17 and 18 compare unsigned
    String[] SYMBOLS = { "", "+", "-", "*", "/", "%", "<<", ">>", ">>>", "&", "|", "^", "~", "<", "<=", ">=", ">", "<u", ">u" };
}
