package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.LabelRef;

/**
 * Holds a label reference.
 */
public class LabelNode extends Operation {
	/** */
	public LabelRef label;
	
	/** Public constructor for LabelNode. */
	public LabelNode(LabelRef value, int insertCode) {
		super(insertCode);
		
		label = value;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
