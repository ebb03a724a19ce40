/*
 * Describes one induction variable as scale * base + bias, with scale and bias as symbolic
 * expressions and base a local. merge substitutes another step's definition of base to chain steps
 * back toward an underlying variable.
 */
package com.fenreren.loop.expr;

import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.Local;

// variable = scale * base + bias
public class InductionStep {
	
	public Local variable;
	
	public Expr scale;
	public Local base;
	public Expr bias;
	
	/**
	 * Opaque value stored for the caller; nothing in this class reads it.
	 */
	public Object target;
	
	/**
	 * Omitted scale defaults to the constant 1 and omitted bias to 0, both typed like base.
	 */
	public InductionStep(Object target, Local variable, Local base, Expr bias) {
		this(target, variable, new ConstExpr(new Constant(base.type, 1)), base, bias);
	}
	
	public InductionStep(Object target, Local variable, Local base) {
		this(target, variable, new ConstExpr(new Constant(base.type, 1)), base, new ConstExpr(new Constant(base.type, 0)));
	}
	
	public InductionStep(Object target, Local variable, Expr scale, Local base) {
		this(target, variable, scale, base, new ConstExpr(new Constant(base.type, 0)));
	}

	public InductionStep(Object target, Local variable, Expr scale, Local base, Expr bias) {
		this.target = target;
		this.variable = variable;
		this.scale = scale;
		this.base = base;
		this.bias = bias;
	}

	/**
	 * Only scale and bias are checked; the base local itself is not compared against v.
	 */
	public boolean dependsOn(Local v) {
		return scale.dependsOn(v) || bias.dependsOn(v);
	}

	public void simplify() {
		scale = scale.simplify();
		bias = bias.simplify();
	}

	/**
	 * Matching is by identity of the base local. Example: with v = 2 * b + 1 and other b = 3 * a +
	 * 4, v becomes (2 * 3) * a + (2 * 4 + 1), simplified to 6 * a + 9. On no match the step is
	 * left unchanged and false is returned.
	 */
	public boolean merge(InductionStep other) {
		// Substitute the other step's definition of our base
		if (other.variable==base) {
			Expr scale = this.scale;
			this.scale = new BinaryExpr(3, scale, other.scale);
			this.base = other.base;
			this.bias = new BinaryExpr(1,
					new BinaryExpr(3, scale, other.bias), this.bias);
			simplify();
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}
	/**
	 * Prints as "v = (scale) * base + (bias)".
	 */
	public StringBuffer appendTo(StringBuffer b) {
		 b.append(variable.toString()).append(" = (");
		 scale.appendTo(b);
		 b.append(") * ");
		 b.append(base.toString());
		 b.append(" + (");
		 bias.appendTo(b);
		 return b.append(')');
	}
}
