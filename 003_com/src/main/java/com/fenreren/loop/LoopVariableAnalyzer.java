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

    private static final int UNUSED = 0;
    private static final int READ_ONLY = 1;
    private static final int WROTE_ONCE = 2;
    private static final int TOO_COMPLEX = 3;

    private int[] loopStatus;
    private boolean readingContext;
    public boolean inFirstPass;

    public void analyze(CodeUnit code, Loop state) {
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
            Block[] tails = state.endBlocks;
            int i = tails.length;
            while ((--i) >= 0) {
                tails[i].accept(this);
            }
        }
    }

    public boolean isReadOnly(Local var) {
        return loopStatus[var.getIndex()] == READ_ONLY;
    }

    public boolean isWroteOnce(Local var) {
        return loopStatus[var.getIndex()] == WROTE_ONCE;
    }

    @Override
    public String toString() {
        return appendStatus(new StringBuffer()).toString();
    }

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
    public void visit(Move alu) {
        readingContext = true;
        alu.source.accept(this);
        readingContext = false;
        alu.target.accept(this);
    }

    @Override
    public void visit(ResultWrite irw) {
        readingContext = false;
        irw.target.accept(this);
    }

    @Override
    public void visit(Load ld) {
        readingContext = true;
        ld.operand.accept(this);
    }

    @Override
    public void visitGoto(Goto cte) {
    }

    @Override
    public void visit(MethodCall mn) {
        readingContext = true;
        Expression[] ai = mn.arguments;
        for (int i = ai.length; (--i) >= 0;) {
            ai[i].accept(this);
        }
        if (mn.receiver != null) {
            mn.receiver.accept(this);
        }
        if (mn.result != null) {
            readingContext = false;
            mn.result.accept(this);
        }
    }

    @Override
    public void visit(VirtualCall mva) {
        visit((MethodCall)mva);
    }

    @Override
    public void visit(IfStatement is) {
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
    public void visit(InterfaceCall imva) {
        readingContext = true;
        Expression[] ai = imva.arguments;
        for (int i = ai.length; (--i) >= 0;) {
            ai[i].accept(this);
        }
        imva.selector.accept(this);
        if (imva.receiver != null) {
            imva.receiver.accept(this);
        }
        if (imva.result != null) {
            readingContext = false;
            imva.result.accept(this);
        }
    }

    @Override
    public void visit(InlinedCall ile) {
        ile.inlinee.code.accept(this);
    }

    @Override
    public void visit(ArrayConstant arr) {
    }

    @Override
    public void visit(IndexedAccess cvma) {
        readingContext = true;
        cvma.array.accept(this);
        cvma.index.accept(this);
        readingContext = false;
        cvma.target.accept(this);
    }

    @Override
    public void visit(NewArray nia) {
        readingContext = true;
        nia.length.accept(this);
        readingContext = false;
        nia.target.accept(this);
    }

    @Override
    public void visit(ClassReference crs) {
    }

    @Override
    public void visit(ZeroCheck atz) {
    }

    @Override
    public void visit(EqualityCheck ieq) {
    }

    @Override
    public void visit(Phi py) {
        throw new AssertionError();
    }

    @Override
    public void visit(Forward rf) {
        rf.inner.accept(this);
    }

    @Override
    public void visit(ReturnVoid re) {
    }

    @Override
    public void visit(ReferenceRead nrr) {
        readingContext = true;
        nrr.reference.accept(this);
        readingContext = false;
        nrr.target.accept(this);
    }

    @Override
    public void visit(NewInstance nmn) {
        readingContext = false;
        nmn.target.accept(this);
    }

    @Override
    public void visit(ConstantRead irmn) {
        readingContext = false;
        irmn.target.accept(this);
    }

    @Override
    public void visit(InstanceCheck isas) {
        readingContext = true;
        isas.operand.accept(this);
    }

    @Override
    public void visit(CodeUnit cu) {
        throw new RuntimeException();
    }

    @Override
    public void visit(ExceptionScope es) {
        throw new RuntimeException();
    }

    @Override
    public void visit(ArgumentRead ari) {
        readingContext = false;
        ari.target.accept(this);
    }

    @Override
    public void visit(CaughtException pmr) {
        readingContext = false;
        pmr.target.accept(this);
    }

    @Override
    public void visit(Allocation am) {
        readingContext = false;
        am.target.accept(this);
    }

    @Override
    public void visit(MonitorStatement nms) {
        readingContext = true;
        nms.monitor.accept(this);
    }

    @Override
    public void visit(ReturnValue pau) {
        if (pau.value != null) {
            readingContext = true;
            pau.value.accept(this);
        }
    }

    @Override
    public void visit(RelationalCompare relcmp) {
        readingContext = true;
        relcmp.left.accept(this);
        relcmp.right.accept(this);
    }

    @Override
    public void visitLocal(Local ls) {
        int var = ls.getIndex();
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
    public void visit(MemoryAccess mmda) {
        readingContext = true;
        mmda.address.accept(this);
    }

    @Override
    public void visit(MonitorCheck smc) {
        readingContext = true;
        smc.monitor.accept(this);
    }

    @Override
    public void visit(Operation invk) {
        readingContext = true;
        invk.left.accept(this);
        if (invk.right != null) {
            invk.right.accept(this);
        }
        readingContext = false;
        invk.target.accept(this);
    }

}
