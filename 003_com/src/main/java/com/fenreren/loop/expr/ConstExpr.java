/*
 * Leaf of the expression tree holding one IR constant. Arithmetic with another constant folds
 * immediately, and emitting it appends no statements.
 */
package com.fenreren.loop.expr;

import com.fenreren.compiler.ir.StatementList;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.Expression;
import com.fenreren.compiler.ir.Local;

public class ConstExpr extends Expr {

	public ConstExpr(Constant value) {
		this.value = value;
	}

	public Constant value;

	@Override
	public Expr combine(int op, Expression u) {
		if (u.isConstant()) {
			long a = value.longValue();
			long b = u.longValue();
			if (op == 1)
				a += b;
			else if (op == 2)
				a -= b;
			else if (op == 3)
				a *= b;
			else
				throw new ist.generic.error.UnreachableError();
			return new ConstExpr(new Constant(value.type, a));
		}
		return super.combine(op, u);
	}

	@Override
	public Expr negate() {
		return new ConstExpr(new Constant(value.type, -value.longValue()));
	}

	@Override
	public boolean dependsOn(Local v) {
		return false;
	}

	@Override
	public Constant asConstant() {
		return value;
	}

	@Override
	public Expr simplify() {
		return this;
	}

	@Override
	public Expression emit(CodeUnit ctxt, StatementList b, Object attachment) {
		return value;
	}

	@Override
	public StringBuffer appendTo(StringBuffer b) {
		return b.append(value.toString());
	}
}
