package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Node representing the loading of instruction receiver.
 */
public class Compare extends Operation {
	/** */
	public Operand left;
	
	/** */
	public RuntimeClass runtimeClass;
	
	/** Public constructor for Compare. */
	public Compare(Operand object, RuntimeClass runtime, int insertCode) {
		super(insertCode);
		// The object argument is stored as left; both values are kept as given.
		left = object;
		runtimeClass = runtime;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
