package com.fenreren.compiler.ir;

/**
 * The statement that ends a {@link Block}: it goes to {@link #target}, if any.
 */
public abstract class Jump extends Statement {

    public Block target;

    public void setTarget(Block b) {
        target = b;
    }
}
