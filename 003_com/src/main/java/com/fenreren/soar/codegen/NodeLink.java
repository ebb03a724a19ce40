package com.fenreren.soar.codegen;

/**
 * The link of a branching instruction to the block it goes to.
 */
public class NodeLink {

    public ExecPoint source;
    public FlowNode target;

    public NodeLink(ExecPoint source) {
        this.source = source;
    }
}
