/*
 * Gives every IR node class a two-layer, empty default: visit(X) forwards to visitX, and blocks,
 * methods and operands have only the visitX layer. Because overloads are chosen at compile time,
 * the static type at the call decides which method runs, so a node passed as a Value reaches
 * visitValue, not its own handler.
 */
package com.fenreren.soar.ir;

import com.fenreren.soar.ir.nodes.*;
import com.fenreren.soar.ir.operands.ClassConst;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.NamedValue;

/**
 * Visits the IR. Each node calls the overload {@code visit(X)} for its class, which calls
 * {@code visitX}; both do nothing else, so a visitor overrides either layer and only what it needs.
 */
public abstract class NodeVisitor {

	public void visit(Jump node) {
		visitJump(node);
	}

	public void visitJump(Jump node) {
	}

	public void visit(Test node) {
		visitTest(node);
	}

	public void visitTest(Test node) {
	}

	public void visit(Length node) {
		visitLength(node);
	}

	public void visitLength(Length node) {
	}

	public void visit(Goto node) {
		visitGoto(node);
	}

	public void visitGoto(Goto node) {
	}

	public void visit(Value node) {
		visitValue(node);
	}

	public void visitValue(Value node) {
	}

	public void visit(Compare node) {
		visitCompare(node);
	}

	public void visitCompare(Compare node) {
	}

	public void visit(Range node) {
		visitRange(node);
	}

	public void visitRange(Range node) {
	}

	public void visit(Allocate node) {
		visitAllocate(node);
	}

	public void visitAllocate(Allocate node) {
	}

	public void visit(Move node) {
		visitMove(node);
	}

	public void visitMove(Move node) {
	}

	public void visit(Invoke node) {
		visitInvoke(node);
	}

	public void visitInvoke(Invoke node) {
	}

	public void visit(Return node) {
		visitReturn(node);
	}

	public void visitReturn(Return node) {
	}

	public void visit(Call node) {
		visitCall(node);
	}

	public void visitCall(Call node) {
	}

	public void visit(Check node) {
		visitCheck(node);
	}

	public void visitCheck(Check node) {
	}

	public void visit(Arithmetic node) {
		visitArithmetic(node);
	}

	public void visitArithmetic(Arithmetic node) {
	}

	public void visit(Load node) {
		visitLoad(node);
	}

	public void visitLoad(Load node) {
	}

	public void visit(Table node) {
		visitTable(node);
	}

	public void visitTable(Table node) {
	}

	public void visit(Branch node) {
		visitBranch(node);
	}

	public void visitBranch(Branch node) {
	}

	public void visit(Store node) {
		visitStore(node);
	}

	public void visitStore(Store node) {
	}

	public void visit(Lookup node) {
		visitLookup(node);
	}

	public void visitLookup(Lookup node) {
	}

	public void visit(Convert node) {
		visitConvert(node);
	}

	public void visitConvert(Convert node) {
	}

	public void visit(Sequence node) {
		visitSequence(node);
	}

	public void visitSequence(Sequence node) {
	}

	public void visit(Cast node) {
		visitCast(node);
	}

	public void visitCast(Cast node) {
	}

	public void visit(Frame node) {
		visitFrame(node);
	}

	public void visitFrame(Frame node) {
	}

	/**
	 * The Bounds overload forwards to visitTableSwitch, so that is the method to override for
	 * Bounds nodes.
	 */
	public void visit(Bounds node) {
		visitTableSwitch(node);
	}

	public void visitTableSwitch(Bounds node) {
	}

	/**
	 * LabelNode forwards to visitField; a visitor handling labels overrides visitField or this
	 * overload.
	 */
	public void visit(LabelNode node) {
		visitField(node);
	}

	public void visitField(LabelNode node) {
	}

	/**
	 * Fully qualified because two Constant classes exist: this one is the IR node, and the later
	 * visitConstant takes the operand.
	 */
	public void visit(com.fenreren.soar.ir.nodes.Constant node) {
		visitConstant(node);
	}

	public void visitConstant(com.fenreren.soar.ir.nodes.Constant node) {
	}

	/**
	 * Blocks and methods have no visit layer; BasicBlock.accept calls this directly, and the
	 * default does not descend into the block's sequence or tail.
	 */
	public void visitBlock(BasicBlock block) {
	}

	/**
	 * FlowAnalyzer overrides this to compute loop depths; the default ignores the method and its
	 * blocks.
	 */
	public void visitMethod(MethodNode method) {
	}

	public void visitLocation(Location location) {
	}

	public void visitLabelRef(LabelRef label) {
	}

	/**
	 * Shares the name visitConstant with the node handler; the parameter type picks between them,
	 * so overriding one leaves the other empty.
	 */
	public void visitConstant(com.fenreren.soar.ir.operands.Constant constant) {
	}

	public void visitNamedValue(NamedValue value) {
	}

	public void visitClassConst(ClassConst value) {
	}
}
