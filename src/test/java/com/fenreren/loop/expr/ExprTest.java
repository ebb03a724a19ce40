package com.fenreren.loop.expr;

import static com.fenreren.compiler.ir.IrConstants.TYPE_INT;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.Local;
import com.fenreren.compiler.ir.StatementList;

class ExprTest {

	private final CodeUnit cu = new CodeUnit();
	private final Local x = new Local(cu.newLocalId(), TYPE_INT), y = new Local(cu.newLocalId(), TYPE_INT);

	private static ConstExpr c(long value) {
		return new ConstExpr(new Constant(TYPE_INT, value));
	}

	@Test
	void simplifyFoldsConstantsAndDropsNeutralOperands() {
		// Operator 1 adds, 2 subtracts and 3 multiplies. 1 * (x + 0) reduces to x.
		assertEquals("5", new BinaryExpr(1, c(2), c(3)).simplify().toString());
		assertEquals("v0", new BinaryExpr(3, c(1), new BinaryExpr(1, new VarExpr(x), c(0))).simplify().toString());
		assertEquals("- v0", new BinaryExpr(2, c(0), new VarExpr(x)).simplify().toString());
		// A null right operand makes 2 a negation: -(7).
		assertEquals("-7", new BinaryExpr(2, c(7), null).simplify().toString());
		assertEquals("v0 * 6", new BinaryExpr(3, new VarExpr(x), new BinaryExpr(3, c(2), c(3))).simplify().toString());
	}

	@Test
	void combineNegateAndDependsOn() {
		// 5 - 8 = -3. A local operand stays symbolic.
		assertEquals("-3", c(5).combine(2, new Constant(TYPE_INT, 8)).toString());
		assertEquals("5 * v1", c(5).combine(3, y).toString());
		assertEquals("-5", c(5).negate().toString());
		assertEquals("- v0", new VarExpr(x).negate().toString());
		Expr e = new BinaryExpr(1, new VarExpr(x), c(1));
		assertTrue(e.dependsOn(x));
		assertFalse(e.dependsOn(y));
	}

	@Test
	void inductionStepMergesTheStepOfItsBase() {
		// t gives v1 as 4 * v0, and j gives v2 as v1 + 8. Merging rebases j on v0. The second
		// merge finds no v1 left and returns false.
		InductionStep t = new InductionStep(null, y, c(4), x);
		InductionStep j = new InductionStep(null, new Local(cu.newLocalId(), TYPE_INT), y, c(8));
		assertTrue(j.merge(t));
		assertEquals("v2 = (4) * v0 + (8)", j.toString());
		assertFalse(j.merge(t));
	}

	@Test
	void emitWritesOperationsShiftsAndNegations() {
		StatementList list = new StatementList();
		// A variable or a constant emits no statement and returns its own operand.
		assertSame(x, new VarExpr(x).emit(cu, list, null));
		assertEquals("3", c(3).emit(cu, list, null).toString());
		new BinaryExpr(3, new VarExpr(x), c(4)).emit(cu, list, null);
		// Multiplying by 4 is emitted as << 2, and by -1 as a negation. x * y stays a
		// multiplication into a new local.
		new BinaryExpr(3, c(-1), new VarExpr(x)).emit(cu, list, null);
		assertEquals("v5", new BinaryExpr(1, new BinaryExpr(3, new VarExpr(x), new VarExpr(y)), c(8)).emit(cu, list, null).toString());
		assertEquals("v2 = v0 << 2\nv3 = - v0\nv4 = v0 * v1\nv5 = v4 + 8", list.toString());
		// x and y, plus the four temporaries v2 to v5.
		assertEquals(6, cu.localCount);
	}
}
