package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.ExitFrame;

/**
 * Base class for integer switches.
 */
public abstract class Switch extends Operation {
	/** */
	public ExitFrame frame;
	
	/**
	 * A switch is always terminal.
	 */
	public boolean isTerminal() {
		return true;
	}
	
	/** Public constructor for Switch. */
	public Switch(int insertCode) {
		super(insertCode);
	}
}
