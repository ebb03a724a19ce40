/*
 * IR node for an instance-method call that keeps the result location, the receiver operand and a
 * RuntimeClass in public fields set by the constructor; accept passes the node to a NodeVisitor.
 */
package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents the invocation of an instance method.
 */
public class Invoke extends Operation {
	/** */
	public Location location;
	
	/** */
	public Operand receiver;
	
	/** */
	public RuntimeClass runtimeClass;
	
	/** Public constructor for Invoke. */
	public Invoke(Location result, Operand newReceiver, RuntimeClass runtime, int insertCode) {
		super(insertCode);
		
		location = result;
		receiver = newReceiver;
		runtimeClass = runtime;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		// Passing this with static type Invoke selects the visitor's Invoke overload.
		visitor.visit(this);
	}
}
