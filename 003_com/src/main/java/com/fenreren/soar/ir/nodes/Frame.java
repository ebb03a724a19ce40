package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;

/**
 * Represents a set of formal parameters.<br>
 * A buffering intermediate representation between the stack and the variables.<br>
 * Also takes note of the return value.
 */
public class Frame extends Operation {
	/** */
	public Location[] parameters;
	
	/** */
	public Location returnValue;
	
	/** Public constructor for Frame. */
	public Frame(Location[] arguments, Location result) {
		super(-1);
		
		// MethodNode.getUsage reads both fields. parameters must be non-null with no null
		// elements, while returnValue may be null.
		parameters = arguments;
		returnValue = result;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
