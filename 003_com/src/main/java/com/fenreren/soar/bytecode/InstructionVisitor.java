/*
 * Declares one callback per opcode family that Instruction.accept dispatches to; visiting a method
 * hands it to translateCode, which a subclass implements to walk the method's instructions.
 */
package com.fenreren.soar.bytecode;

/**
 * Visits the decoded instructions of a method, one visit per family of opcodes; visiting a method
 * translates its code.
 */
public abstract class InstructionVisitor extends Visitor {

	@Override
	public void visit(Method method) {
		translateCode(method);
	}

	public abstract void translateCode(Method method);

	public abstract void visitNop(Instruction inst);

	/**
	 * Opcodes 87-95: the pop, dup and swap forms.
	 */
	public abstract void visitStackOperation(Instruction inst);

	public abstract void visitLoad(Instruction inst);

	public abstract void visitConstant(Instruction inst);

	public abstract void visitStore(Instruction inst);

	public abstract void visitArrayLoad(Instruction inst);

	public abstract void visitArrayStore(Instruction inst);

	/**
	 * Also receives the compares 148-152, lcmp through dcmpg.
	 */
	public abstract void visitBinaryOperation(Instruction inst);

	/**
	 * Negations 116-119 and iinc (132).
	 */
	public abstract void visitUnaryOperation(Instruction inst);

	/**
	 * Opcodes 133-147, the numeric conversions.
	 */
	public abstract void visitConversion(Instruction inst);

	public abstract void visitReturn(Instruction inst);

	public abstract void visitArrayLength(Instruction inst);

	public abstract void visitThrow(Instruction inst);

	public abstract void visitMonitor(Instruction inst);

	/**
	 * Opcodes 153-166 plus ifnull and ifnonnull (198, 199).
	 */
	public abstract void visitConditionalBranch(Instruction inst);

	/**
	 * Both goto (167) and goto_w (200).
	 */
	public abstract void visitGoto(Instruction inst);

	public abstract void visitGetStatic(Instruction inst);

	public abstract void visitGetField(Instruction inst);

	public abstract void visitPutStatic(Instruction inst);

	public abstract void visitPutField(Instruction inst);

	public abstract void visitInvoke(Instruction inst);

	public abstract void visitCheckCast(Instruction inst);

	public abstract void visitInstanceOf(Instruction inst);

	public abstract void visitNew(Instruction inst);

	public abstract void visitNewArray(Instruction inst);

	public abstract void visitMultiNewArray(Instruction inst);

	public abstract void visitTableSwitch(Instruction inst);

	public abstract void visitLookupSwitch(Instruction inst);

	/**
	 * Called for the wide prefix itself; the instruction after it arrives separately with its wide
	 * flag set.
	 */
	public abstract void visitWide(Instruction inst);
}
