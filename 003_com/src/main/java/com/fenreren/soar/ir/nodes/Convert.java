package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;

/**
 * Represents conversions of data type.
 * <p>
 * Not all conversions are possible (according to the type considered and conversion context).
 */
public class Convert extends Operation {
	/** */
	public byte flag;
	
	/** */
	public Location location;
	
	/** Public constructor for Convert. */
	public Convert(Location result, byte kind, int insertCode) {
		super(insertCode);
		
		// The kind argument is kept in flag. Nothing here checks that the conversion is possible.
		flag = kind;
		location = result;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
