package com.fenreren.loop;

import com.fenreren.compiler.Visitor;
import com.fenreren.compiler.ir.Allocation;
import com.fenreren.compiler.ir.ArrayLength;
import com.fenreren.compiler.ir.ArrayLoad;
import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.Breakpoint;
import com.fenreren.compiler.ir.Call;
import com.fenreren.compiler.ir.Cast;
import com.fenreren.compiler.ir.Catch;
import com.fenreren.compiler.ir.CodeContext;
import com.fenreren.compiler.ir.ConditionalJump;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.ConstantLoad;
import com.fenreren.compiler.ir.Conversion;
import com.fenreren.compiler.ir.CurrentException;
import com.fenreren.compiler.ir.Entry;
import com.fenreren.compiler.ir.Exit;
import com.fenreren.compiler.ir.FieldLoad;
import com.fenreren.compiler.ir.IndirectCall;
import com.fenreren.compiler.ir.InstanceOf;
import com.fenreren.compiler.ir.IrConstants;
import com.fenreren.compiler.ir.Jump;
import com.fenreren.compiler.ir.Label;
import com.fenreren.compiler.ir.Load;
import com.fenreren.compiler.ir.MemoryBarrier;
import com.fenreren.compiler.ir.Monitor;
import com.fenreren.compiler.ir.Move;
import com.fenreren.compiler.ir.Node;
import com.fenreren.compiler.ir.Nop;
import com.fenreren.compiler.ir.NullCheck;
import com.fenreren.compiler.ir.Operand;
import com.fenreren.compiler.ir.Operation;
import com.fenreren.compiler.ir.Phi;
import com.fenreren.compiler.ir.PointerAccess;
import com.fenreren.compiler.ir.Push;
import com.fenreren.compiler.ir.Return;
import com.fenreren.compiler.ir.SafePoint;
import com.fenreren.compiler.ir.Statement;
import com.fenreren.compiler.ir.StaticCall;
import com.fenreren.compiler.ir.Store;
import com.fenreren.compiler.ir.Switch;
import com.fenreren.compiler.ir.Throw;
import com.fenreren.compiler.ir.Unresolved;
import com.fenreren.compiler.ir.Variable;

public class LoopInvariantFinder extends Visitor implements IrConstants {

	public void analyze(CodeContext ctxt, LoopInfo loop, LoopVariableAnalyzer reaching) {
		this.reaching = reaching;
		invariant = new boolean[ctxt.variableCount];
		Node[] body = loop.body;
		int len = body.length;
		Node[] exits = loop.exits;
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

	public LoopVariableAnalyzer reaching;
	public boolean[] invariant;
	public boolean changed;

	public boolean isInvariant(Operand v) {
		return v.isConstant() || isMarked((Variable)v);
	}

	@Override
	public void visit(Block b) {
		Statement[] is = b.statements;
		int j = b.lastIndex + 1;
		for (int i = -1; ++i < j;)
			is[i].accept(this);
	}

	@Override
	public void visitNode(Node v) {
		v.block.accept(this);
		if (v.jump != null)
			v.jump.accept(this);
	}

	private boolean isMarked(Variable v) {
		return invariant[v.getIndex()];
	}

	private void mark(Variable v) {
		invariant[v.getIndex()] = true;
		this.changed = true;
	}

	@Override
	public void visit(ConditionalJump i) {
		i.condition.accept(this);
	}

	@Override
	public void visit(Jump i) {
	}

	@Override
	public void visit(Move v) {
		v.source.accept(this);
	}

	@Override
	public void visitConstantLoad(ConstantLoad s) {
	}

	@Override
	public void visit(Call i) {
		Operand[] ps = i.arguments;
		for (int j = ps.length; --j >= 0;)
			ps[j].accept(this);
		if (i.receiver != null)
			i.receiver.accept(this);
	}

	@Override
	public void visit(StaticCall i) {
		visit((Call)i);
	}

	@Override
	public void visit(ArrayLoad v) {
		v.base.accept(this);
		v.index.accept(this);
	}

	@Override
	public void visit(Switch i) {
		i.selector.accept(this);
	}

	@Override
	public void visit(Conversion v) {
		v.input.accept(this);
	}

	@Override
	public void visit(Operation v) {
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
			if ((!isMarked(v.result)) && isInvariant(v.left) && (v.right == null || isInvariant(v.right))) {
				mark(v.result);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void visit(Label i) {
	}

	@Override
	public void visit(Nop i) {
	}

	@Override
	public void visit(FieldLoad i) {
		i.object.accept(this);
		i.offset.accept(this);
	}

	@Override
	public void visit(Return i) {
		i.returnValue.accept(this);
	}

	@Override
	public void visit(Monitor i2) {
		i2.lock.accept(this);
	}

	@Override
	public void visit(IndirectCall i2) {
		Operand[] ps = i2.arguments;
		for (int j = ps.length; --j >= 0;)
			ps[j].accept(this);
		if (i2.receiver != null)
			i2.receiver.accept(this);
		i2.function.accept(this);
	}

	@Override
	public void visit(CurrentException v) {
	}

	@Override
	public void visit(Store v) {
		v.address.accept(this);
		v.storedValue.accept(this);
	}

	@Override
	public void visit(Load v) {
		v.location.accept(this);
	}

	@Override
	public void visit(Push v) {
		v.pushedValue.accept(this);
	}

	@Override
	public void visit(SafePoint v) {
	}

	@Override
	public void visit(Cast v) {
		v.operand.accept(this);
	}

	@Override
	public void visit(InstanceOf v) {
		v.tested.accept(this);
	}

	@Override
	public void visit(NullCheck v) {
		v.checked.accept(this);
	}

	@Override
	public void visit(MemoryBarrier v) {
	}

	@Override
	public void visit(Exit v) {
	}

	@Override
	public void visit(Allocation v) {
		v.size.accept(this);
	}

	@Override
	public void visit(Entry v) {
	}

	@Override
	public void visit(ArrayLength v) {
		v.array.accept(this);
	}

	@Override
	public void visit(PointerAccess v) {
		v.access.pointer.accept(this);
	}

	@Override
	public void visit(Constant v) {
	}

	@Override
	public void visit(Phi v) {
	}

	@Override
	public void visit(Breakpoint v) {
	}

	@Override
	public void visit(Catch v) {
	}

	@Override
	public void visit(Unresolved v) {
		throw new AssertionError();
	}

	@Override
	public void visitVariable(Variable v) {
		if (!invariant[v.getIndex()] && reaching.isReadOnly(v))
			mark(v);
	}

	@Override
	public void visit(CodeContext ctxt) {
		throw new RuntimeException();
	}

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}

	public StringBuffer appendTo(StringBuffer buf) {
		buf.append("Loop constants = ");
		int i = invariant.length;
		while(--i >= 0)
			if (invariant[i])
				buf.append(i).append(' ');
		return buf;
	}

	@Override
	public void visit(Throw v) {
		v.exception.accept(this);
	}
}
