package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents the allocation of an array.
 */
public class Allocate extends Operation {
	/** */
	public Location location;
	
	/** */
	public Operand operand;
	
	/** */
	public FieldInfo fieldInfo;
	
	/**
	 * Public constructor for Allocate.
	 * 
	 * @param result
	 * @param object
	 * @param field
	 * @param insertCode
	 */
	public Allocate(Location result, Operand object, FieldInfo field, int insertCode) {
		super(insertCode);
		
		// The result, object and field arguments are stored as given, with no null checks.
		location = result;
		operand = object;
		fieldInfo = field;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
