package com.fenreren.soar.codegen;

/**
 * The link of a switch to its default block ({@code target}) and to the block of each case.
 */
public class SwitchLink extends NodeLink {

    public FlowNode[] targets;

    public SwitchLink(ExecPoint source) {
        super(source);
    }
}
