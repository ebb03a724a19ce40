/*
 * Base of a small symbolic arithmetic tree over IR constants and locals, with leaves ConstExpr and
 * VarExpr and inner nodes BinaryExpr. Trees are built with wrap, combine and negate, reduced by
 * simplify, then turned back into IR by emit.
 */
package com.fenreren.loop.expr;

import com.fenreren.compiler.ir.StatementList;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.IrConstants;
import com.fenreren.compiler.ir.Expression;
import com.fenreren.compiler.ir.Local;

abstract public class Expr implements IrConstants {
	
	/**
	 * Default form builds an unfolded BinaryExpr; ConstExpr overrides this to fold constants.
	 */
	public Expr combine(int op, Expression b) {
		return new BinaryExpr(op, this, Expr.wrap(b));
	}

	public Expr negate() {
		return new BinaryExpr(2, this, null);
	}

	public abstract boolean dependsOn(Local var);

	public Constant asConstant() {
		return null;
	}

	public abstract Expr simplify();

	/**
	 * Any non-constant operand must be a Local, or the cast fails.
	 */
	public static Expr wrap(Expression operand) {
		if (operand.isConstant())
			return new ConstExpr((Constant)operand);
		else
			return new VarExpr((Local)operand);
			
	}

	abstract public Expression emit(CodeUnit ctxt, StatementList b, Object attachment);
	abstract public StringBuffer appendTo(StringBuffer b);

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}
}
