package com.fenreren.soar.codegen;

/**
 * An instruction of generated code: the bytecode pc it comes from and its offset in the code.
 */
public abstract class ExecPoint {

	/** The bytecode pc, -1 when none. */
	public int sourceIndex = -1;
	/** The offset in the generated code, -1 while unknown. */
	public int offset = -1;
}
