/*
 * Declares an abstract pass with one empty hook per IR node kind: three named hooks for Block,
 * Goto and Local, and overloads of visit for every other kind. A concrete pass subclasses it and
 * overrides only the kinds it handles. The class keeps no state, so any state a pass needs lives
 * in its subclass.
 */
package com.fenreren.compiler;

import com.fenreren.compiler.ir.Allocation;
import com.fenreren.compiler.ir.ArgumentRead;
import com.fenreren.compiler.ir.ArrayConstant;
import com.fenreren.compiler.ir.Block;
import com.fenreren.compiler.ir.CaughtException;
import com.fenreren.compiler.ir.ClassReference;
import com.fenreren.compiler.ir.CodeUnit;
import com.fenreren.compiler.ir.Constant;
import com.fenreren.compiler.ir.ConstantRead;
import com.fenreren.compiler.ir.EqualityCheck;
import com.fenreren.compiler.ir.ExceptionCheck;
import com.fenreren.compiler.ir.ExceptionScope;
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
import com.fenreren.compiler.ir.StatementList;
import com.fenreren.compiler.ir.ThrowException;
import com.fenreren.compiler.ir.VirtualCall;
import com.fenreren.compiler.ir.ZeroCheck;

/**
 * A pass over the statements and expressions of a {@link CodeUnit}: each node calls the method of its kind from
 * its {@code accept}. Every method does nothing unless a pass overrides it.
 */
public abstract class Visitor {

    /**
     * Block, Goto and Local get named hooks instead of a visit overload, so a pass must override
     * visitBlock, visitGoto or visitLocal by these exact names to see those nodes.
     */
    public void visitBlock(Block b) {
    }

    public void visitGoto(Goto g) {
    }

    public void visitLocal(Local l) {
    }

    /**
     * Visiting a StatementList does not descend into its statements here. A pass that needs them
     * must walk them in its override.
     */
    public void visit(StatementList s) {
    }

    /**
     * Java chooses among the visit overloads at compile time from the static type of the argument.
     * An override must therefore take exactly the node class named here; a visit method taking a
     * supertype or a subtype is a separate overload, not an override.
     */
    public void visit(Move s) {
    }

    public void visit(ResultWrite s) {
    }

    public void visit(Load s) {
    }

    public void visit(MethodCall s) {
    }

    public void visit(VirtualCall s) {
    }

    /**
     * Nothing reaches the nodes held by an IfStatement unless an override visits them itself.
     */
    public void visit(IfStatement s) {
    }

    public void visit(ThrowException s) {
    }

    public void visit(ExceptionCheck s) {
    }

    public void visit(NullCheck s) {
    }

    public void visit(Round s) {
    }

    public void visit(InterfaceCall s) {
    }

    public void visit(InlinedCall s) {
    }

    public void visit(ArrayConstant s) {
    }

    public void visit(IndexedAccess s) {
    }

    public void visit(NewArray s) {
    }

    public void visit(ClassReference s) {
    }

    public void visit(ZeroCheck s) {
    }

    public void visit(EqualityCheck s) {
    }

    public void visit(Phi s) {
    }

    public void visit(Forward s) {
    }

    public void visit(ReturnVoid s) {
    }

    public void visit(ReferenceRead s) {
    }

    public void visit(NewInstance s) {
    }

    public void visit(ConstantRead s) {
    }

    public void visit(InstanceCheck s) {
    }

    /**
     * A CodeUnit is not walked here either, so a pass that starts from a unit must reach its
     * statements in its own override.
     */
    public void visit(CodeUnit s) {
    }

    public void visit(ExceptionScope s) {
    }

    public void visit(ArgumentRead s) {
    }

    public void visit(CaughtException s) {
    }

    public void visit(Allocation s) {
    }

    public void visit(MonitorStatement s) {
    }

    public void visit(ReturnValue s) {
    }

    public void visit(RelationalCompare s) {
    }

    public void visit(MemoryAccess s) {
    }

    public void visit(MonitorCheck s) {
    }

    public void visit(Operation s) {
    }

    /**
     * Each body here is empty, so an override replaces no behaviour and has no super call it must
     * make or keep.
     */
    public void visit(Constant s) {
    }
}
