package com.fenreren.soar.ir;

import com.fenreren.soar.ir.nodes.Goto;
import com.fenreren.soar.ir.nodes.Lookup;
import com.fenreren.soar.ir.nodes.Return;

/**
 * Looks, after a load of a shared variable, for a use of that variable's chain
 * once the chain has been assigned again, and makes that use read a new local
 * copied at the load position.
 */
public class RegisterReplacer extends NodeVisitor {
    private MethodNode method;
    private com.fenreren.soar.ir.operands.LabelRef target;
    private BlockChain sharedVariables;
    /**
     * Set once a statement writing to the chain is seen after the load. From then on, a read of
     * the chain gets replaced.
     */
    private boolean changed;
    private com.fenreren.soar.ir.nodes.Operation[] statements;
    private int startIndex;
    /**
     * Distinguishes "replacement made, stop everything" from an AbortSignal that only ends the
     * current path.
     */
    private boolean aborted;
    private boolean[] visited;
    
    // Scans the rest of base's body after startIndex, then the blocks reachable from base.
    // Method is used to create replacement locals.
    public void replaceFrom(MethodNode method, BasicBlock base, int startIndex, com.fenreren.soar.ir.nodes.LabelNode fetch) {
        this.method = method;
        this.target = fetch.label;
        this.sharedVariables = target.chain;
        changed = false;
        aborted = false;
        try {
            com.fenreren.soar.ir.nodes.Sequence sequence = base.sequence;
            statements = sequence.items;
            this.startIndex = startIndex;
            // Pre-increment scans from startIndex+1 through itemCount inclusive, skipping the load
            // itself.
            for (int i = startIndex, last = base.sequence.itemCount; ++i <= last; )
              statements[i].accept(this);
            
            if (base.tail != null) {
              base.tail.accept(this);
            }
        }
        catch (AbortSignal signal) {
            // Inside the base block, any abort ends the whole search: either a replacement was
            // made, or the fetched label was read before any write.
            return;
        }
        // Allocated only after the base scan. The base block is never marked, so a loop back to it
        // scans it again from its first statement.
        visited = new boolean[method.operands.length];
        BasicBlock[] successors = base.getSuccessors();
        for (int i = successors.length; --i >= 0; ) {
            try {
                // changed is not reset between successors, so a write seen on one path still
                // counts when later paths are scanned.
                successors[i].accept(this);
            }
            catch (AbortSignal signal) { if (aborted) return; }
        }
    }
    
    @Override
    public void visitSequence(com.fenreren.soar.ir.nodes.Sequence sequence) {
        com.fenreren.soar.ir.nodes.Operation[] items = sequence.items;
        for (int i = -1, last = sequence.itemCount; ++i <= last; ) {
            items[i].accept(this);
        }
    }
    
    @Override
    public void visitBlock(BasicBlock block) {
        // Blocks are marked only after their own statements are scanned. If a statement aborts,
        // the signal propagates to the caller before the block is marked.
        if (visited[block.number]) return;
        block.sequence.accept(this);
        
        if (block.tail != null) block.tail.accept(this);
        
        // Marking before recursing into successors stops cycles from recursing forever.
        visited[block.number] = true;
        BasicBlock[] successors = block.getSuccessors();
        for (int i = successors.length; --i >= 0; ) {
            try {
              successors[i].accept(this);
            }
            catch (AbortSignal signal) {
              // Only a completed replacement unwinds every level; other aborts are swallowed so
              // sibling successors continue.
              if (aborted) throw AbortSignal.INSTANCE;
            }
        }
    }
    
    @Override
    public void visitLength(com.fenreren.soar.ir.nodes.Length length) {
        if (shouldReplace(length.array)) {
          length.array = createReplacement(length, length.array);
          abort();
        }
        else if (isSharedVariable(length.location)) changed = true;
    }

    private com.fenreren.soar.ir.operands.Location createReplacement(com.fenreren.soar.ir.nodes.Operation operation, com.fenreren.soar.ir.operands.Operand target) {
        // A fresh local of the operand's type takes the value.
        com.fenreren.soar.ir.operands.Location location = method.newVariable(target.type);
        // The statement at startIndex becomes a copy of the operand into the new local.
        statements[startIndex] = new com.fenreren.soar.ir.nodes.Length(location, target, target.index);
        return location;
    }

    /**
     * A read of the chain after a write means replacement. Before any write, reading the exact
     * fetched label aborts the path. Reading other labels on the chain returns false.
     */
    private boolean shouldReplace(com.fenreren.soar.ir.operands.Operand operand) {
        if (isSharedVariable(operand)) {
          if (changed) return true;
          if (operand == target) throw AbortSignal.INSTANCE;
        }
        return false;        
    }

    private boolean isSharedVariable(com.fenreren.soar.ir.operands.Operand operand) {
        // A null operand fails the instanceof test, so absent optional fields such as altLocation
        // count as no match.
        if (!(operand instanceof com.fenreren.soar.ir.operands.LabelRef)) return false;
        return ((com.fenreren.soar.ir.operands.LabelRef)operand).chain == sharedVariables;
    }
 
    private void abort() {
        aborted = true;
        throw AbortSignal.INSTANCE;
    }

    @Override
    public void visitValue(com.fenreren.soar.ir.nodes.Value value) {}

    @Override
    public void visitReturn(Return call) {
        com.fenreren.soar.ir.operands.Location result = call.location;
        // The call's location is checked as a read here; altLocation below is the only write.
        if (result != null && shouldReplace(result)) {
            call.location = createReplacement(call, result);
            abort();
            return;
        }
        com.fenreren.soar.ir.operands.Operand[] operands = call.operands;
        for (int i = -1, last = operands.length; ++i < last; ) {
          com.fenreren.soar.ir.operands.Operand operand = operands[i];
          if (shouldReplace(operand)) {
            operands[i] = createReplacement(call, operand);
            abort();
            return;
          }
        }
        // Checked only after no operand needed replacement.
        if (isSharedVariable(call.altLocation)) changed = true;
    }

    @Override
    public void visitRange(com.fenreren.soar.ir.nodes.Range range) {
        if (shouldReplace(range.low)) {
          range.low = createReplacement(range, range.low);
          abort();
        }
        else if (shouldReplace(range.high)) {
            range.high = createReplacement(range, range.high);
            abort();
        }
    }

    @Override
    public void visitConstant(com.fenreren.soar.ir.operands.Constant constant) {
        // Statements inspect their operands through fields. Visiting an operand directly is not
        // supported here, and the same holds for frames, locations, label refs and methods.
        throw new com.fenreren.soar.errors.UnsupportedOperation().fail(10);
    }

    @Override
    public void visitBranch(com.fenreren.soar.ir.nodes.Branch branch) {
        if (shouldReplace(branch.left)) {
          branch.left = createReplacement(branch, branch.left);
          abort();
        }
        else if (branch.right != null && shouldReplace(branch.right)) {
            branch.right = createReplacement(branch, branch.right);
            abort();
        }
        else if (isSharedVariable(branch.location)) changed = true;
    }

    @Override
    public void visitFrame(com.fenreren.soar.ir.nodes.Frame frame) {
        throw new com.fenreren.soar.errors.UnsupportedOperation().fail(10);
    }

    @Override
    public void visitConvert(com.fenreren.soar.ir.nodes.Convert convert) {
        if (shouldReplace(convert.location)) {
          convert.location = createReplacement(convert, convert.location);
          abort();
        }
    }

    @Override
    public void visitLocation(com.fenreren.soar.ir.operands.Location location) {
        throw new com.fenreren.soar.errors.UnsupportedOperation().fail(10);
    }

    @Override
    public void visitLabelRef(com.fenreren.soar.ir.operands.LabelRef labelRef) {
        throw new com.fenreren.soar.errors.UnsupportedOperation().fail(10);
    }

    @Override
    public void visitField(com.fenreren.soar.ir.nodes.LabelNode load) {}

    @Override
    public void visitMethod(MethodNode method) {
        throw new com.fenreren.soar.errors.UnsupportedOperation().fail(10);
    }

    @Override
    public void visitJump(com.fenreren.soar.ir.nodes.Jump aload) {
        if (shouldReplace(aload.from)) {
            aload.from = createReplacement(aload, aload.from);
            abort();
        }
        else if (shouldReplace(aload.operand)) {
            aload.operand = createReplacement(aload, aload.operand);
            abort();
        }
    }

    @Override
    public void visitTest(com.fenreren.soar.ir.nodes.Test alength) {
        if (shouldReplace(alength.operand)) {
            alength.operand = createReplacement(alength, alength.operand);
            abort();
        }
        else if (isSharedVariable(alength.location)) changed = true;
    }

    @Override
    public void visitGoto(Goto astore) {
        if (shouldReplace(astore.from)) {
            astore.from = createReplacement(astore, astore.from);
            abort();
        }
        else if (shouldReplace(astore.operand)) {
            astore.operand = createReplacement(astore, astore.operand);
            abort();
        }
        else if (shouldReplace(astore.otherOperand)) {
            astore.otherOperand = createReplacement(astore, astore.otherOperand);
            abort();
        }
    }

    @Override
    public void visitCompare(com.fenreren.soar.ir.nodes.Compare cast) {
        if (shouldReplace(cast.left)) {
            cast.left = createReplacement(cast, cast.left);
            abort();
        }
    }

    @Override
    public void visitAllocate(com.fenreren.soar.ir.nodes.Allocate allocate) {
        if (shouldReplace(allocate.operand)) {
            allocate.operand = createReplacement(allocate, allocate.operand);
            abort();
        }
        else if (isSharedVariable(allocate.location)) changed = true;
    }

    @Override
    public void visitInvoke(com.fenreren.soar.ir.nodes.Invoke instanceOf) {
        if (shouldReplace(instanceOf.receiver)) {
          instanceOf.receiver = createReplacement(instanceOf, instanceOf.receiver);
            abort();
        }
        else if (isSharedVariable(instanceOf.location)) changed = true;
    }

    @Override
    public void visitCall(com.fenreren.soar.ir.nodes.Call lookupSwitch) {
        if (shouldReplace(lookupSwitch.operand)) {
          lookupSwitch.operand = createReplacement(lookupSwitch, lookupSwitch.operand);
            abort();
        }
    }

    @Override
    public void visitCheck(com.fenreren.soar.ir.nodes.Check monitor) {
        if (shouldReplace(monitor.operand)){
          monitor.operand = createReplacement(monitor, monitor.operand);
            abort();
        }
    }

    @Override
    public void visitArithmetic(com.fenreren.soar.ir.nodes.Arithmetic allocation) {
        // This statement only writes its result, so it can set changed but never needs
        // replacement.
        if (isSharedVariable(allocation.result)) changed = true;
    }

    @Override
    public void visitLoad(com.fenreren.soar.ir.nodes.Load newArray) {
        if (shouldReplace(newArray.operand)) {
          newArray.operand = createReplacement(newArray, newArray.operand);
            abort();
        }
        // Reached only when no replacement was made, because abort() always throws.
        if (isSharedVariable(newArray.location)) changed = true;
    }
    
    @Override
    public void visitTable(com.fenreren.soar.ir.nodes.Table table) {
        com.fenreren.soar.ir.operands.Operand[] dimensions = table.targets;
        // Dimensions are checked from last to first. The first match gets replaced, and the loop
        // stops there.
        for (int i = dimensions.length; --i >= 0; ) {
          com.fenreren.soar.ir.operands.Operand operand = dimensions[i];
          if (shouldReplace(operand)) {
            dimensions[i] = createReplacement(table, operand);
            abort();
            return;
          }
        }
        if (isSharedVariable(table.location)) changed = true;
    }

    @Override
    public void visitStore(com.fenreren.soar.ir.nodes.Store store) {
        if (shouldReplace(store.object)) {
          store.object = createReplacement(store, store.object);
            abort();
        }
        else if (shouldReplace(store.value)) {
          store.value = createReplacement(store, store.value);
            abort();
        }
    }

    @Override
    public void visitLookup(Lookup store) {
        if (shouldReplace(store.operand)) {
          store.operand = createReplacement(store, store.operand);
            abort();
        }
    }

    @Override
    public void visitTableSwitch(com.fenreren.soar.ir.nodes.Bounds tableSwitch) {
        if (shouldReplace(tableSwitch.operand)) {
            tableSwitch.operand = createReplacement(tableSwitch, tableSwitch.operand);
            abort();
        }
    }

    @Override
    public void visitCast(com.fenreren.soar.ir.nodes.Cast cast) {
        if (shouldReplace(cast.operand)) {
          cast.operand = createReplacement(cast, cast.operand);
            abort();
        }
    }

    @Override
    public void visitConstant(com.fenreren.soar.ir.nodes.Constant constant) {
        if (shouldReplace(constant.location)) {
          constant.location = createReplacement(constant, constant.location);
          abort();            
        }
    }

    @Override
    public void visitMove(com.fenreren.soar.ir.nodes.Move load) {
        // Writes the chain only; there are no operands to replace.
        if (isSharedVariable(load.target)) changed = true;
    }
}
