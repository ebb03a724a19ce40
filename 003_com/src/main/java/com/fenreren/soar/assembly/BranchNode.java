package com.fenreren.soar.assembly;

/**
 * A conditional branch to a block, short or wide by the distance.
 */
public abstract class BranchNode extends DistanceNode {

    /**
     * Creates a branch without context
     *
     * @param exec the opcode of the node
     */
    public BranchNode(int exec) {
        super(exec);
    }
}
