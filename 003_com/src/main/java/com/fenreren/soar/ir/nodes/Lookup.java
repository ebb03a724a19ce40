package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents a check performed on the type of a received class.
 */
public class Lookup extends Operation {
	/** */
	public FieldInfo fieldInfo;
	
	/** */
	public Operand operand;
	
	/**
	 * Public constructor for Lookup.
	 * 
	 * @param field
	 * @param value
	 * @param insertCode
	 */
	public Lookup(FieldInfo field, Operand value, int insertCode) {
		super(insertCode);
		
		// Both arguments are stored as given, with no null checks on field or value.
		fieldInfo = field;
		operand = value;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
