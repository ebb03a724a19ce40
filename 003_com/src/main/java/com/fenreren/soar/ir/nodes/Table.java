package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents a matching of a selection to a number of cases.
 * <p>
 * It's much like a table switch as defined in the JVM specification.
 */
public class Table extends Switch {
	/** */
	public RuntimeClass runtimeClass;
	
	/** */
	public Location location;
	
	/** */
	public Operand[] targets;
	
	/** */
	public int targetCount;
	
	/**
	 * Public constructor for Table.
	 * 
	 * @param result
	 * @param type
	 * @param dimensions
	 * @param insertCode
	 */
	public Table(Location result, RuntimeClass type, Operand[] dimensions, int insertCode) {
		super(insertCode);
		
		runtimeClass = type;
		location = result;
		targets = dimensions;
		// The count is fixed from the array at construction; a null dimensions throws here.
		// Replacing targets later does not update it.
		targetCount = targets.length;
	}
	
	/**
	 * In the case of a table, it can be non-terminal.
	 */
	@Override
	public boolean isTerminal() {
		// Always false, whatever the node holds.
		return false;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
