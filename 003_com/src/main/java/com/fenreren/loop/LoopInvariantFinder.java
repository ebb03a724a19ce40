/*
 * Finds which locals of a code unit keep the same value throughout one loop, by walking the loop's
 * body blocks and exit blocks as a visitor and recording results in a boolean array indexed by
 * local. A local is marked when the supplied LoopVariableAnalyzer reports it read-only, or when it
 * is the target of an Operation with one of a fixed set of operator codes whose operands are all
 * constants or already-marked locals. Because one mark can make a later operation's operands
 * invariant, analyze repeats whole passes until a pass marks nothing new. Phi nodes must not occur
 * in the visited code, since visiting one throws.
 */
package com.fenreren.loop;

import com.fenreren.compiler.Visitor;
import com.fenreren.compiler.ir.Allocation;
import com.fenreren.compiler.ir.ArgumentRead;
import com.fenreren.compiler.ir.ArrayConstant;
import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.CaughtException;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.ConstantRead;
import com.fenreren.compiler.ir.EqualityCheck;
import com.fenreren.compiler.ir.ExceptionCheck;
import com.fenreren.compiler.ir.ExceptionScope;
import com.fenreren.compiler.ir.Expression;
import com.fenreren.compiler.ir.Forward;
import com.fenreren.compiler.ir.Goto;
import com.fenreren.compiler.ir.IfStatement;
import com.fenreren.compiler.ir.IndexedAccess;
import com.fenreren.compiler.ir.InlinedCall;
import com.fenreren.compiler.ir.InstanceCheck;
import com.fenreren.compiler.ir.InterfaceCall;
import com.fenreren.compiler.ir.IrConstants;
import com.fenreren.compiler.ir.Load;
import com.fenreren.compiler.ir.Local;
import com.fenreren.compiler.ir.MemoryAccess;
import com.fenreren.compiler.ir.MethodCall;
import com.fenreren.compiler.ir.MonitorCheck;
import com.fenreren.compiler.ir.MonitorStatement;
import com.fenreren.compiler.ir.Move;
import com.fenreren.compiler.ir.NewArray;
import com.fenreren.compiler.ir.NewInstance;
import com.fenreren.compiler.ir.NullCheck;
import com.fenreren.compiler.ir.Operation;
import com.fenreren.compiler.ir.Phi;
import com.fenreren.compiler.ir.ReferenceRead;
import com.fenreren.compiler.ir.RelationalCompare;
import com.fenreren.compiler.ir.ResultWrite;
import com.fenreren.compiler.ir.ReturnValue;
import com.fenreren.compiler.ir.ReturnVoid;
import com.fenreren.compiler.ir.Round;
import com.fenreren.compiler.ir.Statement;
import com.fenreren.compiler.ir.StatementList;
import com.fenreren.compiler.ir.ThrowException;
import com.fenreren.compiler.ir.VirtualCall;
import com.fenreren.compiler.ir.ZeroCheck;

public class LoopInvariantFinder extends Visitor implements IrConstants {

	/**
	 * Each call replaces the previous result, because invariant is reallocated with one slot per
	 * local of ctxt. Marks only ever go from false to true and changed is set only by a new mark,
	 * so a pass that sets changed marks at least one more local; the loop therefore ends after at
	 * most localCount + 1 passes.
	 */
	public void analyze(CodeUnit ctxt, Loop loop, LoopVariableAnalyzer reaching) {
		this.reaching = reaching;
		invariant = new boolean[ctxt.localCount];
		Block[] body = loop.startBlocks;
		int len = body.length;
		Block[] exits = loop.endBlocks;
		int lenExits = exits.length;

		// Visit the loop again until no new invariant variable is found
		do {
			this.changed = false;
			for (int i = len; --i >= 0;)
				body[i].accept(this);

			for (int i = lenExits; --i >= 0;)
				exits[i].accept(this);
		}
		while (changed);
	}

	/**
	 * Queried by visitLocal; must be set before any visit, which analyze does.
	 */
	public LoopVariableAnalyzer reaching;
	/**
	 * Indexed by Local.getIndex(); true means the local was proven loop invariant.
	 */
	public boolean[] invariant;
	/**
	 * Reset at the start of each pass and set by mark, it tells analyze whether another pass is
	 * needed.
	 */
	public boolean changed;

	/**
	 * Precondition: v is a constant or a Local, since any other expression fails the cast.
	 * Constants count as invariant without being marked.
	 */
	public boolean isInvariant(Expression v) {
		return v.isConstant() || isMarked((Local)v);
	}

	@Override
	public void visit(StatementList b) {
		// Only items 0 through last are live; later slots of the array are not visited.
		Statement[] is = b.items;
		int j = b.last + 1;
		for (int i = -1; ++i < j;)
			is[i].accept(this);
	}

	@Override
	public void visitBlock(Block v) {
		// The exit statement, when present, is visited after the block's statements, so its
		// operands see the marks made in the same pass.
		v.statements.accept(this);
		if (v.exit != null)
			v.exit.accept(this);
	}

	private boolean isMarked(Local v) {
		return invariant[v.getIndex()];
	}

	private void mark(Local v) {
		invariant[v.getIndex()] = true;
		this.changed = true;
	}

	@Override
	public void visit(ExceptionCheck i) {
		i.local.accept(this);
	}

	@Override
	public void visitGoto(Goto i) {
	}

	@Override
	public void visit(Move v) {
		v.source.accept(this);
	}

	@Override
	public void visit(ConstantRead s) {
	}

	/**
	 * Arguments are visited last to first, then the receiver; this only marks read-only locals
	 * among them, and the call's own result is never marked.
	 */
	@Override
	public void visit(MethodCall i) {
		Expression[] ps = i.arguments;
		for (int j = ps.length; --j >= 0;)
			ps[j].accept(this);
		if (i.receiver != null)
			i.receiver.accept(this);
	}

	@Override
	public void visit(VirtualCall i) {
		visit((MethodCall)i);
	}

	@Override
	public void visit(IndexedAccess v) {
		v.array.accept(this);
		v.index.accept(this);
	}

	@Override
	public void visit(MonitorCheck i) {
		i.monitor.accept(this);
	}

	@Override
	public void visit(Round v) {
		v.operand.accept(this);
	}

	@Override
	public void visit(Operation v) {
		// Operands are visited first so that read-only operand locals are marked before the
		// invariance check below in the same visit, saving a pass.
		v.left.accept(this);
		if (v.right != null)
			v.right.accept(this);

		switch (v.operator) {

		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			// For these operators the result is invariant once all operands are
			if ((!isMarked(v.target)) && isInvariant(v.left) && (v.right == null || isInvariant(v.right))) {
				mark(v.target);
			}
			break;

		// Other operator codes never mark their target, even with invariant operands.
		default:
			break;
		}
	}

	@Override
	public void visit(ResultWrite i) {
	}

	@Override
	public void visit(Allocation i) {
	}

	@Override
	public void visit(IfStatement i) {
		i.left.accept(this);
		i.right.accept(this);
	}

	@Override
	public void visit(ReturnValue i) {
		i.value.accept(this);
	}

	@Override
	public void visit(MonitorStatement i2) {
		i2.monitor.accept(this);
	}

	@Override
	public void visit(InterfaceCall i2) {
		Expression[] ps = i2.arguments;
		for (int j = ps.length; --j >= 0;)
			ps[j].accept(this);
		if (i2.receiver != null)
			i2.receiver.accept(this);
		i2.selector.accept(this);
	}

	@Override
	public void visit(CaughtException v) {
	}

	@Override
	public void visit(RelationalCompare v) {
		v.left.accept(this);
		v.right.accept(this);
	}

	@Override
	public void visit(Load v) {
		v.operand.accept(this);
	}

	@Override
	public void visit(MemoryAccess v) {
		v.address.accept(this);
	}

	@Override
	public void visit(NewInstance v) {
	}

	@Override
	public void visit(ReferenceRead v) {
		v.reference.accept(this);
	}

	@Override
	public void visit(InstanceCheck v) {
		v.operand.accept(this);
	}

	@Override
	public void visit(NullCheck v) {
		v.operand.accept(this);
	}

	@Override
	public void visit(ArrayConstant v) {
	}

	@Override
	public void visit(ReturnVoid v) {
	}

	@Override
	public void visit(NewArray v) {
		v.length.accept(this);
	}

	@Override
	public void visit(ArgumentRead v) {
	}

	@Override
	public void visit(Forward v) {
		v.inner.accept(this);
	}

	@Override
	public void visit(InlinedCall v) {
		v.inlinee.code.accept(this);
	}

	@Override
	public void visit(Constant v) {
	}

	/**
	 * No-op visit: nothing inside this node is examined, so no local is marked through it.
	 */
	@Override
	public void visit(ZeroCheck v) {
	}

	@Override
	public void visit(EqualityCheck v) {
	}

	@Override
	public void visit(ExceptionScope v) {
	}

	@Override
	public void visit(Phi v) {
		throw new AssertionError();
	}

	@Override
	public void visitLocal(Local v) {
		// The guard avoids re-marking and so avoids a spurious change; locals that are not
		// read-only are never marked here.
		if (!invariant[v.getIndex()] && reaching.isReadOnly(v))
			mark(v);
	}

	@Override
	public void visit(CodeUnit ctxt) {
		throw new RuntimeException();
	}

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}

	public StringBuffer appendTo(StringBuffer buf) {
		// Indices are listed from highest to lowest, e.g. marks on locals 1 and 4 print "Loop
		// constants = 4 1 ".
		buf.append("Loop constants = ");
		int i = invariant.length;
		while(--i >= 0)
			if (invariant[i])
				buf.append(i).append(' ');
		return buf;
	}

	@Override
	public void visit(ThrowException v) {
		v.exception.accept(this);
	}
}
