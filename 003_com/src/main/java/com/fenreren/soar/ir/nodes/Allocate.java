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
	 * @param loop
	 * @param value
	 * @param insertCode
	 */
	public Allocate(Location result, Operand loop, FieldInfo value, int insertCode) {
		super(insertCode);
		
		location = result;
		operand = loop;
		fieldInfo = value;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
