package com.fenreren.compiler.ir;

import com.fenreren.compiler.Visitor;

/**
 * A basic block: its {@link #statements}, then its {@link #exit}; after a {@link Goto} with no target (its exit when
 * made), or an {@link IfStatement} that does not jump, it falls through to {@link #next}, the block laid out after it.
 */
public class Block {

    public int index;

    public StatementList statements = new StatementList();

    public Jump exit = new Goto(null);

    public Block previous;

    public Block next;

    public Block(int id) {
        index = id;
    }

    public boolean fallsThrough() {
        return (exit == null || exit instanceof Goto && exit.target == null || exit instanceof IfStatement) && next != null;
    }

    public Block[] successors() {
        Block target = exit == null ? null : exit.target;
        if (fallsThrough()) {
            return target == null ? new Block[] { next } : new Block[] { next, target };
        }
        return target == null ? new Block[0] : new Block[] { target };
    }

    public void setExit(Jump j) {
        exit = j;
    }

    public void removeExit() {
        exit = null;
    }

    public void setNext(Block b) {
        next = b;
        b.previous = this;
    }

    public void unlinkNext() {
        if (next != null) {
            next.previous = null;
            next = null;
        }
    }

    public void accept(Visitor v) {
        v.visitBlock(this);
    }

    @Override
    public String toString() {
        return "B" + index;
    }
}
