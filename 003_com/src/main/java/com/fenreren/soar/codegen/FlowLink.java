package com.fenreren.soar.codegen;

import com.fenreren.soar.bytecode.RuntimeClass;

/**
 * An exception handler of generated code: the blocks from {@code from} up to {@code to} (excluded) go to the
 * handler block {@code via} when they throw the class caught ({@code type}, null for any).
 */
public class FlowLink {

    public FlowNode via, from, to;
    public RuntimeClass type;

    public FlowLink(FlowNode via, FlowNode from, FlowNode to, RuntimeClass type) {
        this.via = via;
        this.from = from;
        this.to = to;
        this.type = type;
    }
}
