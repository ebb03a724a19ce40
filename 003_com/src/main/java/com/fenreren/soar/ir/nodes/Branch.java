/*
 * IR node for a jump that stores a location, two operands to compare and an integer condition code
 * in public fields set by the constructor; accept passes the node to a NodeVisitor.
 */
package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * A conditionnal or unconditionnal jump.
 */
public class Branch extends Operation {
	/** */
	public Location location;
	
	/** */
	public Operand left;
	
	/** */
	public Operand right;
	
	/** */
	public int condition;
	
	/** Public constructor for Branch. */
	public Branch(int cond, Location result, Operand comparedA, Operand comparedB, int insertCode) {
		super(insertCode);
		
		location = result;
		left = comparedA;
		right = comparedB;
		condition = cond;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		// Passing this with static type Branch selects the visitor's Branch overload.
		visitor.visit(this);
	}
}
