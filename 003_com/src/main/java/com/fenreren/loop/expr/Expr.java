package com.fenreren.loop.expr;

import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.CodeContext;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.IrConstants;
import com.fenreren.compiler.ir.Operand;
import com.fenreren.compiler.ir.Variable;

abstract public class Expr implements IrConstants {
	
	public Expr combine(int op, Operand b) {
		return new BinaryExpr(op, this, Expr.wrap(b));
	}

	public Expr negate() {
		return new BinaryExpr(2, this, null);
	}

	public abstract boolean dependsOn(Variable var);

	public Constant asConstant() {
		return null;
	}

	public abstract Expr simplify();

	public static Expr wrap(Operand operand) {
		if (operand.isConstant())
			return new ConstExpr((Constant)operand);
		else
			return new VarExpr((Variable)operand);
			
	}

	abstract public Operand emit(CodeContext ctxt, Block b, Object attachment);
	abstract public StringBuffer appendTo(StringBuffer b);

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}
}
