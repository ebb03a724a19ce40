package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.Node;

/**
 * Represents all the instructions of the code.
 */
public abstract class Operation extends Node {
	/** Indicates whether the expression has already been printed or not. */
	public boolean marked;
	
	/** Public constructor for Operation. */
	public Operation(int insertCode) {
		super(insertCode);
	}
}
