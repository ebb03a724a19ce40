package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.ir.BasicBlock;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents an expression that may raise an exception and be 'translated' by the engine as a
 * lot of nested tests:
 * <ul>
 * <li><code>TryCatchBasicBlock</code>
 * <li><code>Handle</code>.
 * </ul>
 */
public abstract class Callable extends Value {
	/** */
	public Operand operand;
	
	/** */
	public BasicBlock[] operands;
	
	/** Public constructor for Callable. */
	public Callable(Operand key, BasicBlock defaultTarget, BasicBlock[] targets, int insertCode) {
		super(insertCode);
		
		operand = key;
		// The default target goes into the inherited target field rather than into operands.
		target = defaultTarget;
		operands = targets;
	}
	
	/**
	 * Returns the array of targets for both non-conditionnal and exceptional flows.<br>
	 * The <code>threshold</code> parameter is added at the second position unless it is null.
	 */
	@Override
	public BasicBlock[] getOperands(BasicBlock threshold) {
		// Layout is [target, threshold, operands...], or [target, operands...] when threshold is
		// null. With three operands and a threshold this gives length 5.
		BasicBlock[] ret = new BasicBlock[operands.length + 1 + (threshold == null ? 0 : 1)];
		// A fresh array is built on each call, so changes to it never reach operands.
		System.arraycopy(operands, 0, ret, threshold == null ? 1 : 2, operands.length);
		ret[0] = target;
		if (threshold != null) {
			ret[1] = threshold;
		}
		return ret;
	}
}
