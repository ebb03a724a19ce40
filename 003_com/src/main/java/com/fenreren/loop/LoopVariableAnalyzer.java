/*
 * Classifies how each local variable is used inside a loop. analyze first walks the loop's start
 * blocks in order with inFirstPass set, then walks its end blocks from last to first with
 * inFirstPass cleared. Before descending, each statement visitor sets readingContext to true for
 * operands and false for the written target. visitLocal turns that flag and the current pass into
 * a status per local index. isReadOnly and isWroteOnce read these statuses back, so analyze must
 * have run on the same code unit first.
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
import com.fenreren.compiler.ir.VirtualCall;
import com.fenreren.compiler.ir.ZeroCheck;

public class LoopVariableAnalyzer extends Visitor {

    /**
     * Statuses stored per local in loopStatus. A status only moves forward in this order, UNUSED,
     * READ_ONLY, WROTE_ONCE, TOO_COMPLEX, and once a local is TOO_COMPLEX it never changes again.
     */
    private static final int UNUSED = 0;
    private static final int READ_ONLY = 1;
    private static final int WROTE_ONCE = 2;
    private static final int TOO_COMPLEX = 3;

    /**
     * Indexed by Local.getIndex() and sized from code.localCount in analyze, so every local met
     * must have an index below that count. This array is null until analyze has run.
     */
    private int[] loopStatus;
    /**
     * True while an operand is being visited and false while a written target is. Each statement
     * visitor sets it just before descending, and visitLocal reads it.
     */
    private boolean readingContext;
    /**
     * Selects the rules in visitLocal. In the first pass a single write still yields WROTE_ONCE;
     * in the second pass any write makes the local TOO_COMPLEX.
     */
    public boolean inFirstPass;

    public void analyze(CodeUnit code, Loop state) {
        // A fresh array on each call, so statuses from an earlier loop do not carry over; every
        // entry starts at UNUSED (0).
        loopStatus = new int[code.localCount];

        inFirstPass = true;
        {
            Block[] headers = state.startBlocks;
            int i = -1, n = headers.length;
            while ((++i) < n) {
                headers[i].accept(this);
            }
        }

        inFirstPass = false;
        {
            // End blocks are visited from the last to the first, now with every write counting as
            // TOO_COMPLEX.
            Block[] tails = state.endBlocks;
            int i = tails.length;
            while ((--i) >= 0) {
                tails[i].accept(this);
            }
        }
    }

    /**
     * Uses the statuses from the last analyze call; true only for a local that was read and never
     * written in either pass.
     */
    public boolean isReadOnly(Local var) {
        return loopStatus[var.getIndex()] == READ_ONLY;
    }

    /**
     * True for a local written exactly once, during the first pass only; reads before or after
     * that write leave this status in place.
     */
    public boolean isWroteOnce(Local var) {
        return loopStatus[var.getIndex()] == WROTE_ONCE;
    }

    @Override
    public String toString() {
        return appendStatus(new StringBuffer()).toString();
    }

    /**
     * Writes one line per used local, from the highest index down. For example, a local at index 3
     * with status READ_ONLY adds "3: ReadOnly"; UNUSED locals are skipped.
     */
    public StringBuffer appendStatus(StringBuffer dest) {
        dest.append("Loop variables status : \n");
        for (int i = loopStatus.length; (--i) >= 0;) {
            int status = loopStatus[i];
            if (status != UNUSED) {
                dest.append(i).append(": ");
                if (status == READ_ONLY) {
                    dest.append("ReadOnly");
                } else if (status == WROTE_ONCE) {
                    dest.append("WroteOnce");
                } else if (status == TOO_COMPLEX) {
                    dest.append("TooComplexVariable");
                }
                dest.append('\n');
            }
        }
        return dest;
    }

    @Override
    public void visit(StatementList st) {
        // Visits items 0 through st.last inclusive; slots of items beyond last are ignored.
        Statement[] stmts = st.items;
        int i = -1, last = st.last;
        while ((++i) <= last) {
            stmts[i].accept(this);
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
        // The source is read before the target is written. So a first-pass Move of an UNUSED local
        // onto itself goes READ_ONLY and then WROTE_ONCE.
        readingContext = true;
        move.source.accept(this);
        readingContext = false;
        move.target.accept(this);
    }

    @Override
    public void visit(ResultWrite write) {
        // Contributes only a write of its target.
        readingContext = false;
        write.target.accept(this);
    }

    @Override
    public void visit(Load ld) {
        // Only reads its operand; no local is written here.
        readingContext = true;
        ld.operand.accept(this);
    }

    @Override
    public void visitGoto(Goto jump) {
    }

    @Override
    public void visit(MethodCall call) {
        // Arguments are visited last to first, then the receiver, all as reads. The result comes
        // last as a write, so a local used both as an argument and as the result counts as read
        // then written.
        readingContext = true;
        Expression[] arguments = call.arguments;
        for (int i = arguments.length; (--i) >= 0;) {
            arguments[i].accept(this);
        }
        if (call.receiver != null) {
            call.receiver.accept(this);
        }
        if (call.result != null) {
            readingContext = false;
            call.result.accept(this);
        }
    }

    @Override
    public void visit(VirtualCall call) {
        // Counted exactly like a plain MethodCall.
        visit((MethodCall)call);
    }

    @Override
    public void visit(IfStatement is) {
        // Both compared operands count as reads.
        readingContext = true;
        is.left.accept(this);
        is.right.accept(this);
    }

    @Override
    public void visit(ThrowException te) {
    }

    @Override
    public void visit(ExceptionCheck ec) {
        readingContext = true;
        ec.local.accept(this);
    }

    @Override
    public void visit(NullCheck nc) {
        readingContext = true;
        nc.operand.accept(this);
        // The checked operand is a read and the target is a write.
        readingContext = false;
        nc.target.accept(this);
    }

    @Override
    public void visit(Round rnd) {
        readingContext = true;
        rnd.operand.accept(this);
        readingContext = false;
        rnd.target.accept(this);
    }

    @Override
    public void visit(InterfaceCall call) {
        readingContext = true;
        Expression[] arguments = call.arguments;
        for (int i = arguments.length; (--i) >= 0;) {
            arguments[i].accept(this);
        }
        // The selector is counted as a read together with the arguments and receiver.
        call.selector.accept(this);
        if (call.receiver != null) {
            call.receiver.accept(this);
        }
        if (call.result != null) {
            readingContext = false;
            call.result.accept(this);
        }
    }

    @Override
    public void visit(InlinedCall call) {
        // Locals of the inlined body are counted with the same rules, as part of the loop.
        call.inlinee.code.accept(this);
    }

    @Override
    public void visit(ArrayConstant arr) {
    }

    @Override
    public void visit(IndexedAccess access) {
        readingContext = true;
        access.array.accept(this);
        access.index.accept(this);
        readingContext = false;
        access.target.accept(this);
    }

    @Override
    public void visit(NewArray newArray) {
        readingContext = true;
        newArray.length.accept(this);
        readingContext = false;
        newArray.target.accept(this);
    }

    @Override
    public void visit(ClassReference reference) {
    }

    @Override
    public void visit(ZeroCheck check) {
    }

    @Override
    public void visit(EqualityCheck check) {
    }

    @Override
    public void visit(Phi phi) {
        // Meeting a Phi node inside the loop aborts the analysis with AssertionError.
        throw new AssertionError();
    }

    @Override
    public void visit(Forward forward) {
        forward.inner.accept(this);
    }

    @Override
    public void visit(ReturnVoid re) {
    }

    @Override
    public void visit(ReferenceRead read) {
        readingContext = true;
        read.reference.accept(this);
        readingContext = false;
        read.target.accept(this);
    }

    @Override
    public void visit(NewInstance newInstance) {
        // Only the target is visited, as a write.
        readingContext = false;
        newInstance.target.accept(this);
    }

    @Override
    public void visit(ConstantRead read) {
        readingContext = false;
        read.target.accept(this);
    }

    @Override
    public void visit(InstanceCheck check) {
        readingContext = true;
        check.operand.accept(this);
    }

    @Override
    public void visit(CodeUnit cu) {
        // Whole code units and exception scopes are not walked by this visitor; reaching either
        // throws RuntimeException.
        throw new RuntimeException();
    }

    @Override
    public void visit(ExceptionScope es) {
        throw new RuntimeException();
    }

    @Override
    public void visit(ArgumentRead read) {
        readingContext = false;
        read.target.accept(this);
    }

    @Override
    public void visit(CaughtException caught) {
        readingContext = false;
        caught.target.accept(this);
    }

    @Override
    public void visit(Allocation allocation) {
        readingContext = false;
        allocation.target.accept(this);
    }

    @Override
    public void visit(MonitorStatement statement) {
        readingContext = true;
        statement.monitor.accept(this);
    }

    @Override
    public void visit(ReturnValue ret) {
        // A ReturnValue without a value touches no local.
        if (ret.value != null) {
            readingContext = true;
            ret.value.accept(this);
        }
    }

    @Override
    public void visit(RelationalCompare relcmp) {
        readingContext = true;
        relcmp.left.accept(this);
        relcmp.right.accept(this);
    }

    @Override
    public void visitLocal(Local local) {
        // First pass: an UNUSED local becomes READ_ONLY on a read, a later write makes it
        // WROTE_ONCE, and a second write makes it TOO_COMPLEX. Second pass: a read of an UNUSED
        // local gives READ_ONLY, and any write gives TOO_COMPLEX. A read never changes a status
        // already above UNUSED.
        int var = local.getIndex();
        int varStatus = loopStatus[var];
        if (inFirstPass) {
                if (varStatus == UNUSED) {
                    if (readingContext) {
                        loopStatus[var] = READ_ONLY;
                    } else {
                        loopStatus[var] = WROTE_ONCE;
                    }
                } else if (varStatus == READ_ONLY) {
                    if (!readingContext) {
                        loopStatus[var] = WROTE_ONCE;
                    }
                } else if (varStatus == WROTE_ONCE) {
                    if (!readingContext) {
                        loopStatus[var] = TOO_COMPLEX;
                    }
                }
        } else {
            if (varStatus == UNUSED) {
                if (readingContext) {
                    loopStatus[var] = READ_ONLY;
                } else {
                    loopStatus[var] = TOO_COMPLEX;
                }
            } else if (varStatus == READ_ONLY) {
                if (!readingContext) {
                    loopStatus[var] = TOO_COMPLEX;
                }
            } else if (varStatus == WROTE_ONCE) {
                if (!readingContext) {
                    loopStatus[var] = TOO_COMPLEX;
                }
            }
        }
    }

    @Override
    public void visit(MemoryAccess access) {
        // Only the address is read; no target is written here.
        readingContext = true;
        access.address.accept(this);
    }

    @Override
    public void visit(MonitorCheck check) {
        readingContext = true;
        check.monitor.accept(this);
    }

    @Override
    public void visit(Operation operation) {
        // right is null for a one-operand operation. Both operands are reads and the target is a
        // write.
        readingContext = true;
        operation.left.accept(this);
        if (operation.right != null) {
            operation.right.accept(this);
        }
        readingContext = false;
        operation.target.accept(this);
    }

}
