package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Comparison like expressions.
 * <p>
 * The engine distinguishes('cause for instance the code generation is quite distinct') several kind of
 * comparison like expressions:
 * <ul>
 * <li><code>cmpxx</code> : Compare two floating point numbers and evaluate to an integer. (Long, Float,
 * Double).
 * </ul>
 * <p>
 * Comparisons don't deal with the <i>branch</i> instructions. Combined tests (by an <code>If</code>) and
 * comparisons are eliminated during generation of PCODE (on the fly).<br>
 * Comparison are generated as "plain" 3-address instructions: const/load/store/load/load.
 */
public class Test extends Operation {
	/** */
	public Location location;
	
	/** */
	public Operand operand;
	
	/** Public constructor for Test. */
	public Test(Location result, Operand value, int insertCode) {
		super(insertCode);
		
		// Both arguments are stored as given. The parameter named result lands in location.
		location = result;
		operand = value;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
