/*
 * Binary and unary node of the symbolic expression tree, holding an operator code and one or two
 * subexpressions. simplify folds constants and drops identity operands bottom-up, emit lowers the
 * tree to IR operations appended to a statement list, and appendTo prints it in infix form.
 */
package com.fenreren.loop.expr;

import com.fenreren.compiler.ir.StatementList;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.Expression;
import com.fenreren.compiler.ir.Operation;
import com.fenreren.compiler.ir.Local;

public class BinaryExpr extends Expr {
	
	public BinaryExpr(int op, Expr left, Expr right) {
		this.op = op;
		this.left = left;
		this.right = right;
	}

	// 1: addition, 2: subtraction (negation when right is null), 3: multiplication
	public int op;
	public Expr left;
	public Expr right;

	@Override
	public boolean dependsOn(Local v) {
		return left.dependsOn(v) || (right != null && right.dependsOn(v));
	}
	
	@Override
	public Expr simplify() {
		left = left.simplify();
		if (right != null)
			right = right.simplify();
		
		Constant a = left.asConstant();
		Constant b = (right != null) ? right.asConstant() : null;
		if (op == 1) {
			if (a != null) {
				if (b != null)
					return Expr.wrap(new Constant(a.type, a.value + b.value));
				if (a.value == 0)
					return right;
			} else
				if (b != null && b.value == 0)
					return left;
		} else if (op == 2) {
			if (right == null) {
				if (a != null)	
					return new ConstExpr(new Constant(a.type, -a.value));
			} else {
				if (a != null) {
					if (b != null)
						return Expr.wrap(new Constant(a.type, a.value - b.value));
					if (a.value == 0)
						return right.negate();
				} else
					if (b != null && b.value == 0)
						return left;
			}
		} else if (op == 3) {
			if (a != null) {
				if (b != null)
					return Expr.wrap(new Constant(a.type, a.value * b.value));
				if (a.value == 1)
					return right;
			} else
				if (b != null && b.value == 1)
					return left;
		} else
			throw new ist.generic.error.UnreachableError();
		return this;
	}

	@Override
	public Expression emit(CodeUnit ctxt, StatementList b, Object attachment) {
		Expression u = left.emit(ctxt, b, attachment);
		Expression v = right == null ? null : right.emit(ctxt, b, attachment);
		
		Local w = new Local(ctxt.newLocalId(), u.type);
		if (op == 1)
			b.add(new Operation(attachment, 1, w, u, v));
		else if (op == 2)
			b.add(new Operation(attachment, 2, w, u, v));
		else if (op == 3) {
			Constant cst;
			Expression arg;
			
			// Only one operand is expected to be constant, as after simplify; when both are, the
			// left one is used as the multiplier.
			if (u.isConstant()) {
				cst = (Constant)u;
				arg = v;
			}
			else if (v.isConstant()) {
				cst = (Constant)v;
				arg = u;
			}
			else {
				cst = null;
				arg = null;
			}
			// A multiplication by 2, 4 or 8 becomes a shift, by -1 a negation
			int shift = 0;
			if (cst != null) {
				if (cst.value == 2)
					shift = 1;
				else if (cst.value == 4)
					shift = 2;
				else if (cst.value == 8)
					shift = 3;
				else if (cst.value == -1) {
					// Multiplying by -1 emits a unary operation with code 2 and no right operand,
					// matching the negation form of this class.
					b.add(new Operation(attachment, 2, w, arg, null));
					return w;
				}
			}
			if (shift != 0)
				b.add(new Operation(attachment, 6, w, arg, new Constant(131073, shift)));
			else
				b.add(new Operation(attachment, 3, w, u, v));
		} else
			throw new ist.generic.error.UnreachableError();
		return w;
	}

	@Override
	public StringBuffer appendTo(StringBuffer b) {
		// The unary form prints as "- x"; every other form needs a non-null right operand.
		if (op == 2 && right == null) {
			b.append('-').append(' ');
			return left.appendTo(b);
		}
		
		left.appendTo(b).append(' ');
		if (op == 1)
			b.append('+');
		else if (op == 2)
			b.append('-');
		else if (op == 3)
			b.append('*');
		else
			throw new ist.generic.error.UnreachableError();
		b.append(' ');
		return right.appendTo(b);
	}
}
