package com.fenreren.soar.codegen;

/**
 * The link of a conditional branch to the block it goes to.
 */
public class FlowHolder extends NodeLink {

    public FlowHolder(ExecPoint source) {
        super(source);
    }
}
