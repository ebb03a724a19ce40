package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents the loading of an array.
 */
public class Length extends Operation {
	/** */
	public Location location;
	
	/** */
	public Operand array;
	
	/** Public constructor for Length. */
	public Length(Location target, Operand source, int insertCode) {
		super(insertCode);
		
		// target is stored as location and source as array, as given.
		location = target;
		array = source;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
