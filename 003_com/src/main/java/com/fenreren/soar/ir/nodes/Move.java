package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;

/**
 * Represents the loading of an array.
 */
public class Move extends Operation {
	/** */
	public Location target;
	
	/** */
	public FieldInfo field;
	
	/** Public constructor for Move. */
	public Move(Location result, FieldInfo field, int insertCode) {
		super(insertCode);
		
		target = result;
		// The parameter shadows the field, so the this qualifier is required.
		this.field = field;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
