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
	 * @param comparison
	 * @param insertCode
	 * @param pos
	 */
	public Table(Location result, RuntimeClass comparison, Operand[] insertCode, int pos) {
		super(pos);
		
		runtimeClass = comparison;
		location = result;
		targets = insertCode;
		targetCount = targets.length;
	}
	
	/**
	 * In the case of a table, it can be non-terminal.
	 */
	@Override
	public boolean isTerminal() {
		return false;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
