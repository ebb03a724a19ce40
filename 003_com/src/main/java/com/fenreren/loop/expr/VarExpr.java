/*
 * Leaf of the expression tree standing for one IR local. Dependence is by identity of that local,
 * and emitting it adds no statements since the local already holds the value.
 */
package com.fenreren.loop.expr;

import com.fenreren.compiler.ir.StatementList;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Expression;
import com.fenreren.compiler.ir.Local;

public class VarExpr extends Expr {

	public VarExpr(Local variable) {
		this.variable = variable;
	}

	public Local variable;

	@Override
	public boolean dependsOn(Local v) {
		// Compared by reference, so a different Local object with the same index does not count.
		return v == variable;
	}

	@Override
	public Expr simplify() {
		return this;
	}

	@Override
	public Expression emit(CodeUnit ctxt, StatementList b, Object attachment) {
		return variable;
	}

	@Override
	public StringBuffer appendTo(StringBuffer b) {
		return b.append(variable.toString());
	}
}
