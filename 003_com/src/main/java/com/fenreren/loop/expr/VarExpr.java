package com.fenreren.loop.expr;

import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.CodeContext;
import com.fenreren.compiler.ir.Operand;
import com.fenreren.compiler.ir.Variable;

public class VarExpr extends Expr {

	public VarExpr(Variable variable) {
		this.variable = variable;
	}

	public Variable variable;

	@Override
	public boolean dependsOn(Variable v) {
		return v == variable;
	}

	@Override
	public Expr simplify() {
		return this;
	}

	@Override
	public Operand emit(CodeContext ctxt, Block b, Object attachment) {
		return variable;
	}

	@Override
	public StringBuffer appendTo(StringBuffer b) {
		return b.append(variable.toString());
	}
}
