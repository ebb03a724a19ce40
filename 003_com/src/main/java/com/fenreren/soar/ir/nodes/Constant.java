package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;

/**
 * Represents a constant value (null, primitive, etc).
 */
public class Constant extends Operation {
	/** */
	public Location location;
	
	/** Public constructor for Constant. */
	public Constant(Location result, int insertCode) {
		super(insertCode);
		
		location = result;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
