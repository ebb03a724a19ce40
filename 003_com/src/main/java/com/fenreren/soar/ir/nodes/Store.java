package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents various stores (for instance into a class constant).
 */
public class Store extends Operation {
	/** */
	public Operand object;
	
	/** */
	public FieldInfo field;
	
	/** */
	public Operand value;
	
	/** Public constructor for Store. */
	public Store(Operand address, FieldInfo target, Operand stored, int insertCode) {
		super(insertCode);
		
		object = address;
		field = target;
		value = stored;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
