/*
 * Rewrites the code of a loop in terms of a derived induction value. For each induction set with
 * at most MAX_BRANCHES steps, transform emits into a pre-header newVar = scale * loopVar + bias
 * and boundExpr, the amount added to newVar at each write of loopVar. It then walks the loop's
 * start and end blocks. During that walk, writes to loopVar gain an update of newVar, writes to
 * the counter variable become copies, and comparisons of loopVar against an invariant become
 * comparisons of newVar against the scaled invariant. Visitors hand replacement statements back
 * through pendingStmt, which visit(StatementList) puts in place.
 */
package com.fenreren.loop;

import com.fenreren.compiler.Visitor;
import com.fenreren.compiler.ir.Allocation;
import com.fenreren.compiler.ir.ArgumentRead;
import com.fenreren.compiler.ir.ArrayConstant;
import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.CaughtException;
import com.fenreren.compiler.ir.ClassReference;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.ConstantRead;
import com.fenreren.compiler.ir.EqualityCheck;
import com.fenreren.compiler.ir.ExceptionCheck;
import com.fenreren.compiler.ir.ExceptionScope;
import com.fenreren.compiler.ir.Expression;
import com.fenreren.compiler.ir.Forward;
import com.fenreren.compiler.ir.Goto;
import com.fenreren.compiler.ir.IfStatement;
import com.fenreren.compiler.ir.IndexedAccess;
import com.fenreren.compiler.ir.IrConstants;
import com.fenreren.compiler.ir.InlinedCall;
import com.fenreren.compiler.ir.InstanceCheck;
import com.fenreren.compiler.ir.InterfaceCall;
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
import com.fenreren.compiler.ir.Transformer;
import com.fenreren.compiler.ir.VirtualCall;
import com.fenreren.compiler.ir.ZeroCheck;
import com.fenreren.compiler.optimization.OptimizationRecord;
import com.fenreren.loop.expr.BinaryExpr;
import com.fenreren.loop.expr.Expr;
import com.fenreren.loop.expr.InductionStep;
import com.fenreren.loop.expr.VarExpr;
import ist.generic.error.FatalError;

public class LoopVariableRewriter extends Visitor implements Transformer, IrConstants {

    public InductionSet currentSet; // The current set of inductions

    /**
     * Code unit being transformed; new blocks and locals, and the pre-header values, are allocated
     * from it.
     */
    public CodeUnit method;

    /**
     * Decides in visit(IfStatement) which side of a comparison is loop-invariant.
     */
    public LoopInvariantFinder analysis;

    /**
     * root.bias * scale for the current step, emitted once into the pre-header and added to newVar
     * after each write of loopVar.
     */
    public Expression boundExpr;

    /**
     * Statements of the pre-header block. Null until the first step needs it, then shared by every
     * set and step of the same transform call.
     */
    public StatementList preHeaderStatements;

    /**
     * root.variable of the set being processed; the value that newVar is derived from.
     */
    private Local loopVar;

    /**
     * Variable of the current step; addWrite turns each write to it into a copy of newVar or
     * savedCounter.
     */
    private Local counterVar;

    /**
     * Local holding scale * loopVar + bias for the current step, computed in the pre-header.
     */
    public Local newVar;

    /**
     * IfStatements already rewritten in this transform call, stored at indices 0 through
     * rewriteCount; the array is replaced by a larger one when full.
     */
    public IfStatement[] rewrittenStmts = new IfStatement[5];

    /**
     * Index of the last used slot of rewrittenStmts, or -1 when none is used.
     */
    public int rewriteCount;

    /**
     * Replacement for the statement just visited; null means the statement is kept.
     */
    public Statement pendingStmt;

    /**
     * Definition of the current step, taken from set.definitions; when it is null, addWrite copies
     * newVar instead of savedCounter.
     */
    private Move loopNode;

    private InductionStep currentBounds;

    /**
     * Fresh local set to newVar right after loopNode. It is assigned only when loopNode is
     * visited, so that Move must be reached before other writes of counterVar.
     */
    private Local savedCounter;

    /**
     * Sets with null steps or with more steps than this are left unchanged.
     */
    private static final int MAX_BRANCHES = 2;

    public boolean transform(CodeUnit cu, Loop ls, LoopInvariantFinder anal, InductionSet[] sets) {

        this.method = cu;
        this.analysis = anal;

        // rewriteCount and preHeaderStatements are reset on each call, so the pre-header and the
        // list of rewritten ifs are shared by all sets and steps of this call only.
        rewriteCount = -1;

        preHeaderStatements = null;

        boolean write = false;

        // Sets are processed from last to first, and the steps within each set also from last to
        // first.
        for (int i = sets.length; (--i) >= 0;) {
            InductionSet set = currentSet = sets[i];
            InductionStep root = set.root;
            loopVar = root.variable;
            InductionStep[] allSteps = set.steps;

            if (allSteps != null && allSteps.length <= MAX_BRANCHES) {
                for (int j = allSteps.length; (--j) >= 0;) {

                    // The pre-header is found or built once per call, before the first step emits
                    // its values into it.
                    if (preHeaderStatements == null) {
                        Block[] entries = ls.entries;

                        Block preHeader;

                        // With a single entry block the values go into that block's statements.
                        // With several, a new block is inserted so the values are computed once on
                        // every path into the header.
                        if (entries.length == 1) {
                            preHeader = entries[0];
                        } else {
                            Block header = ls.header();

                            // The new Gotos reuse the origin of the first entry's exit.
                            Object origin = entries[0].exit.origin;

                            preHeader = new Block(cu.newBlockId());
                            preHeader.setExit(new Goto(origin));
                            preHeader.exit.setTarget(header);
                            for (int k = entries.length; (--k) >= 0;) {
                                Block entry = entries[k];
                                // The entry that falls through to the header now falls through to
                                // the pre-header; every other entry has its exit replaced by a
                                // Goto to the pre-header.
                                if (entry == header.previous) {
                                    entry.unlinkNext();
                                    entry.setNext(preHeader);
                                } else {
                                    entry.removeExit();
                                    entry.setExit(new Goto(origin));
                                    entry.exit.setTarget(preHeader);
                                }
                            }

                            // Enclosing loops must contain the new block too, placed before the
                            // header.
                            Loop[] loops = ls.outerLoops;
                            if (loops != null) {
                                for (int k = loops.length; (--k) >= 0;) {
                                    loops[k].insertBlock(preHeader, header);
                                }
                            }
                        }
                        preHeaderStatements = preHeader.statements;
                    }

                    currentBounds = allSteps[j];

                    Object target = currentBounds.target;

                    counterVar = currentBounds.variable;
                    loopNode = set.definitions[j];

                    // scale * loopVar + bias
                    Expr comp = new BinaryExpr(ADD, new BinaryExpr(MUL, currentBounds.scale, new VarExpr(loopVar)), currentBounds.bias);
                    comp = comp.simplify();
                    // For example, scale 4 and bias 8 give newVar = 4 * loopVar + 8. The emitted
                    // value is cast to Local, so emit must return a local here.
                    newVar = (Local)comp.emit(cu, preHeaderStatements, target);

                    // With root.bias 1 and scale 4, boundExpr is 4: if loopVar grows by 1, adding
                    // 4 to newVar keeps it equal to 4 * loopVar + 8.
                    comp = new BinaryExpr(MUL, root.bias, currentBounds.scale);
                    comp = comp.simplify();
                    boundExpr = comp.emit(cu, preHeaderStatements, target);

                    Block[] starts = ls.startBlocks;
                    int k = starts.length;

                    // Start blocks are walked in reverse order, then end blocks likewise; both
                    // walks read the step fields set above.
                    while ((--k) >= 0) {
                        starts[k].accept(this);
                    }

                    Block[] ends = ls.endBlocks;
                    k = ends.length;

                    while ((--k) >= 0) {
                        ends[k].accept(this);
                    }

                    write = true;
                }
            }
        }
        // Adds one record per call, only if at least one step was processed.
        if (write) {
            cu.addRecord(new OptimizationRecord());
        }
        return write;
    }

    @Override
    public void visit(StatementList es) {
        Statement[] stmts = es.items;
        // After each item is visited, a pending replacement takes its slot. A StatementList
        // replacement keeps the original statement as its first element, while a bare Move from
        // addWrite replaces the statement outright.
        for (int i = -1, n = es.last; (++i) <= n;) {
            stmts[i].accept(this);
            if (pendingStmt != null) {
                stmts[i] = pendingStmt;
                pendingStmt = null;
            }
        }
    }

    @Override
    public void visitBlock(Block ts) {
        ts.statements.accept(this);
        if (ts.exit != null) {
            ts.exit.accept(this);
        }
    }

    @Override
    public void visit(Move move) {
        move.source = rewrite(move.source);

        // loopNode and each Move writing loopVar get extra statements placed after them. Any other
        // Move goes to addWrite, so a Move that writes counterVar is replaced.
        if (move == loopNode) {
            StatementList list = new StatementList();
            list.add(move);
            // The new local takes counterVar's type and captures newVar just after the step's
            // definition, for later counter writes to copy.
            savedCounter = new Local(method.newLocalId(), counterVar.type);
            list.add(new Move(move.origin, savedCounter, newVar));
            pendingStmt = list;
        } else if (move.target.isSame(loopVar)) {
            StatementList list = new StatementList();
            list.add(move);
            // newVar = newVar + boundExpr, placed after the write of loopVar, keeps newVar in step
            // with it.
            list.add(new Operation(move.origin, ADD, newVar, newVar, boundExpr));
            pendingStmt = list;
        } else {
            addWrite(move.origin, move.target);
        }
    }

    @Override
    public void visit(ResultWrite write) {
        addWrite(write.origin, write.target);
    }

    @Override
    public void visit(Load ld) {
    }

    @Override
    public void visitGoto(Goto jump) {
    }

    private Expression rewrite(Expression expression) {
        // Returns its argument as is, so every operand assignment that goes through it stores back
        // the same value.
        return expression;
    }

    @Override
    public void visit(MethodCall call) {
        // Only the arguments and receiver pass through rewrite; the call's result is not checked
        // against counterVar.
        Expression[] arguments = call.arguments;
        for (int i = arguments.length; (--i) >= 0;) {
            arguments[i] = rewrite(arguments[i]);
        }
        if (call.receiver != null) {
            call.receiver = (Local)rewrite(call.receiver);
        }
    }

    // scale * other + bias, simplified
    private static Expr buildReplacement(InductionStep step, Expression other) {
        // If simplify reduces this to a constant, asConstant() on the result is non-null, which
        // visit(IfStatement) tests.
        Expr newInd = new BinaryExpr(ADD, new BinaryExpr(MUL, step.scale, Expr.wrap(other)), step.bias);
        return newInd.simplify();
    }

    @Override
    public void visit(IfStatement is) {
        // An if already rewritten for an earlier step of this call is left alone, so it is not
        // scaled twice.
        for (int i = 1 + rewriteCount; (--i) >= 0;) {
            if (rewrittenStmts [i] == is) {
                return;
            }
        }

        // Only a constant scale is handled, because its sign decides whether the comparison has to
        // flip.
        if (currentBounds.scale.asConstant() != null) {
            boolean negScale = currentBounds.scale.asConstant().value < 0L;
            Expression otherVar;
            // The test is rewritten only when one side is invariant and the other is a Local that
            // is loopVar. The non-invariant side is cast to Local, so it must be one.
            if (analysis.isInvariant(is.left)) {
                if (analysis.isInvariant(is.right) || !((Local)is.right).isSame(loopVar)) {
                    is.left = rewrite(is.left);
                    is.right = rewrite(is.right);
                    return;
                } else {
                    otherVar = is.left;
                }
            } else {
                if (!((Local)is.left).isSame(loopVar) || !analysis.isInvariant(is.right)) {
                    is.left = rewrite(is.left);
                    is.right = rewrite(is.right);
                    return;
                } else {
                    otherVar = is.right;
                }
            }

            Expr replaced = buildReplacement(currentBounds, otherVar);

            // If this step's replacement is not constant but another step of the same set yields a
            // constant one, the if is left for that step.
            if (replaced.asConstant() == null) {

                // The replacement for the current induction is not constant

                InductionStep[] allSteps = currentSet.steps;

                int i = allSteps.length;
                while ((--i) >= 0) {
                    if (buildReplacement(allSteps[i], otherVar).asConstant() != null) {
                        // Another linear induction of the set gives a constant replacement
                        is.left = rewrite(is.left);
                        is.right = rewrite(is.right);
                        return;
                    }
                }
            }

            // The scaled invariant is computed once, in the pre-header.
            Expression replacedValue = replaced.emit(method, preHeaderStatements, is.origin);

            // Multiplying both sides by a negative scale reverses the order: with scale -2,
            // loopVar < n becomes newVar > -2 * n + bias.
            if (negScale) {
                is.opcode = mirrorOpcode(is.opcode);
            }

            // otherVar was taken from one side by reference, so this identity test finds the
            // invariant's side; newVar goes on the other side.
            if (is.left == otherVar) {
                is.left = replacedValue;
                is.right = newVar;
            } else {
                is.right = replacedValue;
                is.left = newVar;
            }

            // rewriteCount is incremented before the store fails. On the sixth rewrite, the index
            // 5 overflows, the array grows to 10, entries 0 to 4 are copied and the if lands in
            // slot 5.
            try {
                rewrittenStmts[++rewriteCount] = is;
            } catch (ArrayIndexOutOfBoundsException x) {
                IfStatement[] newArray = new IfStatement[2*rewriteCount];
                System.arraycopy(rewrittenStmts, 0, newArray, 0, rewriteCount);
                rewrittenStmts = newArray;
                rewrittenStmts[rewriteCount] = is;
            }
        } else { // scale not constant
            is.left = rewrite(is.left);
            is.right = rewrite(is.right);
        }
    }

    @Override
    public void visit(ExceptionCheck ec) {
        ec.local = (Local)rewrite(ec.local);
    }

    @Override
    public void visit(ReferenceRead read) {
        read.reference = rewrite(read.reference);
    }

    @Override
    public void visit(Allocation allocation) {
    }

    @Override
    public void visit(MonitorStatement statement) {
        statement.monitor = rewrite(statement.monitor);
    }

    private void addWrite(Object obj, Local var) {
        // Only a write to counterVar is affected. It becomes a copy of newVar, or of savedCounter
        // when the step has a definition node, and visit(StatementList) puts that copy in place of
        // the write.
        if (var.isSame(counterVar)) {
            if (loopNode == null) {
                pendingStmt = new Move(obj, counterVar, newVar);
            } else {
                pendingStmt = new Move(obj, counterVar, savedCounter);
            }
        }
    }

    @Override
    public void visit(Operation operation) {
        // The operands do not pass through rewrite; only the write of the target is checked.
        addWrite(operation.origin, operation.target);
    }

    @Override
    public void visit(ReturnValue ret) {
        if (ret.value != null) {
            ret.value = (Local) rewrite(ret.value);
        }
    }

    @Override
    public void visit(RelationalCompare relcmp) {
        relcmp.right = rewrite(relcmp.right);
        relcmp.left = rewrite(relcmp.left);
    }

    @Override
    public void visit(NullCheck nc) {
        nc.operand = (Local)rewrite(nc.operand);
    }

    @Override
    public void visit(Round rnd) {
        rnd.operand = rewrite(rnd.operand);
    }

    @Override
    public void visit(InterfaceCall call) {
        // Treated as a MethodCall, then the selector as well.
        visit((MethodCall)call);
        call.selector = (Local)rewrite(call.selector);
    }

    @Override
    public void visit(ArrayConstant arr) {
    }

    @Override
    public void visit(IndexedAccess access) {
        access.array = rewrite(access.array);
        access.index = rewrite(access.index);
    }

    @Override
    public void visit(NewArray newArray) {
        newArray.length = (Local)rewrite(newArray.length);
    }

    @Override
    public void visit(VirtualCall call) {
        visit((MethodCall)call);
    }

    @Override
    public void visit(Forward forward) {
        forward.inner.accept(this);
    }

    @Override
    public void visit(ReturnVoid re) {
    }

    @Override
    public void visit(ClassReference reference) {
        // A node kind this rewriter does not expect in a loop body; reaching it aborts the
        // transform with FatalError, as with the other visitors that throw it.
        throw new FatalError();
    }

    @Override
    public void visit(NewInstance newInstance) {
        // The target passes through rewrite, not addWrite, so it is never replaced.
        newInstance.target = (Local)rewrite(newInstance.target);
    }

    @Override
    public void visit(ConstantRead read) {
        read.target = (Local)rewrite(read.target);
    }

    @Override
    public void visit(ZeroCheck check) {
        throw new FatalError();
    }

    @Override
    public void visit(InstanceCheck check) {
        check.operand = rewrite(check.operand);
    }

    @Override
    public void visit(EqualityCheck check) {
        throw new FatalError();
    }

    @Override
    public void visit(CodeUnit cu) {
        throw new FatalError();
    }

    @Override
    public void visit(ThrowException te) {
        throw new FatalError();
    }

    @Override
    public void visit(InlinedCall call) {
        throw new FatalError();
    }

    @Override
    public void visitLocal(Local local) {
        // Locals are never descended into, because operands are handled through rewrite, so
        // visiting one is an error.
        throw new FatalError();
    }

    @Override
    public void visit(ExceptionScope es) {
        throw new FatalError();
    }

    @Override
    public void visit(Phi phi) {
        // Meeting a Phi node inside the loop aborts with AssertionError.
        throw new AssertionError();
    }

    @Override
    public void visit(ArgumentRead read) {
    }

    @Override
    public void visit(CaughtException caught) {
    }

    @Override
    public void visit(MonitorCheck check) {
        check.monitor = (Local)rewrite(check.monitor);
    }

    // Comparison opcode to use once the sense of the test is reversed
    public static int mirrorOpcode(int opcode) {
        // LT swaps with GT, LE with GE, and opcode 17 with 18; any other opcode throws FatalError.
        switch (opcode) {
            case LT: return GT;
            case LE: return GE;
            case GE: return LE;
            case GT: return LT;
            case 17: return 18;
            case 18: return 17;
            default: throw new FatalError();
        }
    }

    @Override
    public void visit(MemoryAccess access) {
        // The address passes through rewrite and is cast back to Local.
        access.address = (Local)rewrite(access.address);
    }
}
