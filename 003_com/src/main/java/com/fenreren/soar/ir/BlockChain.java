/*
 * Groups label references into chains that share one result variable, setting each reference's
 * chain back-pointer as it is added; absorbing another chain marks that chain done.
 */
package com.fenreren.soar.ir;

import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Location;

public class BlockChain {
    public int id;
    /**
     * Index of the last stored item rather than a count, so a one-item chain has size 0.
     */
    public int size;
    public LabelRef[] items = new LabelRef[5];
    public Location result;
    /**
     * Sentinel id that marks a chain absorbed by another; never produced by the counter.
     */
    private static int doneId = -2;
    private static int nextId = -1;

    public BlockChain(LabelRef r) {
        items[size] = r;
        r.chain = this;

        id = ++nextId;
    }

    public void add(LabelRef ref) {
        try {
            items[++size] = ref;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Size was already incremented, so with five items size is 5: copy indices 0–4 into
            // length 10, then store at 5.
            System.arraycopy(items, 0, items = new LabelRef[size*2], 0, size);
            items[size] = ref;
        }
        ref.chain = this;
    }

    public void addAll(BlockChain chain) {
        LabelRef[] all = chain.items;
        // Walks the other chain from its last item down to index 0, appending in reverse order.
        int i = chain.size + 1;
        while (--i >= 0)
            add(all[i]);
        chain.markDone();
    }

    public void resolve(MethodNode s) {
        result = s.newVariable(items[0].type);
    }

    public static void resetIds() {
        nextId = -1;
    }

    public void markDone() {
        id = doneId;
    }

    public boolean isDone() {
        return id == doneId;
    }
}
