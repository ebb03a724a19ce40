package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents various loads (for instance from a class constant).
 */
public class Load extends Operation {
	/** */
	public RuntimeClass runtimeClass;
	
	/** */
	public Location location;
	
	/** */
	public Operand operand;
	
	/** Public constructor for Load. */
	public Load(Location result, RuntimeClass type, Operand length, int insertCode) {
		super(insertCode);
		
		// The argument named length is stored in operand, and type in runtimeClass.
		runtimeClass = type;
		location = result;
		operand = length;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
