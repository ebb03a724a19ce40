/*
 * Defines an operation node holding a result location and a runtime class; accept passes it to the
 * visitor's visit overload for this type.
 */
package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;

/**
 * Represents common arithmetic operations.
 */
public class Arithmetic extends Operation {
	/** */
	public RuntimeClass runtimeClass;
	
	/** */
	public Location result;
	
	/** Public constructor for Arithmetic. */
	public Arithmetic(Location result, RuntimeClass runtime, int insertCode) {
		super(insertCode);
		
		runtimeClass = runtime;
		this.result = result;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		// Overload resolution on the static type of this selects the Arithmetic-specific visit
		// method.
		visitor.visit(this);
	}
}
