package com.fenreren.soar.ir;

import com.fenreren.soar.K.A.Goto;
import com.fenreren.soar.K.A.Lookup;
import com.fenreren.soar.K.A.Return;

/**
 * Looks, after a load of a shared variable, for a use of that variable's chain
 * once the chain has been assigned again, and makes that use read a new local
 * copied at the load position.
 */
public class RegisterReplacer extends NodeVisitor {
    private Node3 method;
    private com.fenreren.soar.K.B.LabelRef target;
    private BlockChain sharedVariables;
    private boolean changed;
    private com.fenreren.soar.K.A.Operation[] statements;
    private int startIndex;
    private boolean aborted;
    private boolean[] visited;
    
    // Scans the rest of base's body after startIndex, then the blocks reachable from base.
    // Method is used to create replacement locals.
    public void replaceFrom(Node3 method, BasicBlock base, int startIndex, com.fenreren.soar.K.A.Field2 fetch) {
        this.method = method;
        this.target = fetch.label;
        this.sharedVariables = target.chain;
        changed = false;
        aborted = false;
        try {
            com.fenreren.soar.K.A.Sequence sequence = base.body;
            statements = sequence.items;
            this.startIndex = startIndex;
            for (int i = startIndex, last = base.body.itemCount; ++i <= last; )
              statements[i].accept(this);
            
            if (base.handler != null) {
              base.handler.accept(this);
            }
        }
        catch (AbortSignal signal) {
            return;
        }
        visited = new boolean[method.operands.length];
        BasicBlock[] successors = base.getSuccessors();
        for (int i = successors.length; --i >= 0; ) {
            try {
                successors[i].accept(this);
            }
            catch (AbortSignal signal) { if (aborted) return; }
        }
    }
    
    @Override
    public void visitSequence(com.fenreren.soar.K.A.Sequence sequence) {
        com.fenreren.soar.K.A.Operation[] items = sequence.items;
        for (int i = -1, last = sequence.itemCount; ++i <= last; ) {
            items[i].accept(this);
        }
    }
    
    @Override
    public void visitBlock(BasicBlock block) {
        if (visited[block.number]) return;
        block.body.accept(this);
        
        if (block.handler != null) block.handler.accept(this);
        
        visited[block.number] = true;
        BasicBlock[] successors = block.getSuccessors();
        for (int i = successors.length; --i >= 0; ) {
            try {
              successors[i].accept(this);
            }
            catch (AbortSignal signal) {
              if (aborted) throw AbortSignal.INSTANCE;
            }
        }
    }
    
    @Override
    public void visitLength(com.fenreren.soar.K.A.Length length) {
        if (shouldReplace(length.source)) {
          length.source = createReplacement(length, length.source);
          abort();
        }
        else if (isSharedVariable(length.dest)) changed = true;
    }

    private com.fenreren.soar.K.B.Location createReplacement(com.fenreren.soar.K.A.Operation operation, com.fenreren.soar.K.B.Operand target) {
        com.fenreren.soar.K.B.Location location = method.newVariable(target.kind);
        // The statement at startIndex becomes a copy of the operand into the new local.
        statements[startIndex] = new com.fenreren.soar.K.A.Length(location, target, target.index);
        return location;
    }

    private boolean shouldReplace(com.fenreren.soar.K.B.Operand operand) {
        if (isSharedVariable(operand)) {
          if (changed) return true;
          if (operand == target) throw AbortSignal.INSTANCE;
        }
        return false;        
    }

    private boolean isSharedVariable(com.fenreren.soar.K.B.Operand operand) {
        if (!(operand instanceof com.fenreren.soar.K.B.LabelRef)) return false;
        return ((com.fenreren.soar.K.B.LabelRef)operand).chain == sharedVariables;
    }
 
    private void abort() {
        aborted = true;
        throw AbortSignal.INSTANCE;
    }

    @Override
    public void visitValue(com.fenreren.soar.K.A.Value thrower) {}

    @Override
    public void visitReturn(Return executor) {
        com.fenreren.soar.K.B.Location result = executor.value;
        if (result != null && shouldReplace(result)) {
            executor.value = createReplacement(executor, result);
            abort();
            return;
        }
        com.fenreren.soar.K.B.Operand[] operands = executor.operands;
        for (int i = -1, last = operands.length; ++i < last; ) {
          com.fenreren.soar.K.B.Operand operand = operands[i];
          if (shouldReplace(operand)) {
            operands[i] = createReplacement(executor, operand);
            abort();
            return;
          }
        }
        if (isSharedVariable(executor.result)) changed = true;
    }

    @Override
    public void visitRange(com.fenreren.soar.K.A.Range range) {
        if (shouldReplace(range.left)) {
          range.left = createReplacement(range, range.left);
          abort();
        }
        else if (shouldReplace(range.right)) {
            range.right = createReplacement(range, range.right);
            abort();
        }
    }

    @Override
    public void visitConstant(com.fenreren.soar.K.B.Constant constant) {
        throw new com.fenreren.soar.J.UnsupportedOperation().fail(10);
    }

    @Override
    public void visitBranch(com.fenreren.soar.K.A.Branch branch) {
        if (shouldReplace(branch.left)) {
          branch.left = createReplacement(branch, branch.left);
          abort();
        }
        else if (branch.right != null && shouldReplace(branch.right)) {
            branch.right = createReplacement(branch, branch.right);
            abort();
        }
        else if (isSharedVariable(branch.result)) changed = true;
    }

    @Override
    public void visitFrame(com.fenreren.soar.K.A.Frame frame) {
        throw new com.fenreren.soar.J.UnsupportedOperation().fail(10);
    }

    @Override
    public void visitConvert(com.fenreren.soar.K.A.Convert convert) {
        if (shouldReplace(convert.value)) {
          convert.value = createReplacement(convert, convert.value);
          abort();
        }
    }

    @Override
    public void visitLocation(com.fenreren.soar.K.B.Location location) {
        throw new com.fenreren.soar.J.UnsupportedOperation().fail(10);
    }

    @Override
    public void visitLabelRef(com.fenreren.soar.K.B.LabelRef labelRef) {
        throw new com.fenreren.soar.J.UnsupportedOperation().fail(10);
    }

    @Override
    public void visitField2(com.fenreren.soar.K.A.Field2 field2) {}

    @Override
    public void visitMethod(Node3 method) {
        throw new com.fenreren.soar.J.UnsupportedOperation().fail(10);
    }

    @Override
    public void visitJump(com.fenreren.soar.K.A.Jump aload) {
        if (shouldReplace(aload.array)) {
            aload.array = createReplacement(aload, aload.array);
            abort();
        }
        else if (shouldReplace(aload.index)) {
            aload.index = createReplacement(aload, aload.index);
            abort();
        }
    }

    @Override
    public void visitTest(com.fenreren.soar.K.A.Test alength) {
        if (shouldReplace(alength.array)) {
            alength.array = createReplacement(alength, alength.array);
            abort();
        }
        else if (isSharedVariable(alength.result)) changed = true;
    }

    @Override
    public void visitGoto(Goto astore) {
        if (shouldReplace(astore.array)) {
            astore.array = createReplacement(astore, astore.array);
            abort();
        }
        else if (shouldReplace(astore.index)) {
            astore.index = createReplacement(astore, astore.index);
            abort();
        }
        else if (shouldReplace(astore.value)) {
            astore.value = createReplacement(astore, astore.value);
            abort();
        }
    }

    @Override
    public void visitCompare(com.fenreren.soar.K.A.Compare check) {
        if (shouldReplace(check.operand)) {
            check.operand = createReplacement(check, check.operand);
            abort();
        }
    }

    @Override
    public void visitAllocate(com.fenreren.soar.K.A.Allocate allocate) {
        if (shouldReplace(allocate.object)) {
            allocate.object = createReplacement(allocate, allocate.object);
            abort();
        }
        else if (isSharedVariable(allocate.result)) changed = true;
    }

    @Override
    public void visitInvoke(com.fenreren.soar.K.A.Invoke newarray) {
        if (shouldReplace(newarray.object)) {
          newarray.object = createReplacement(newarray, newarray.object);
            abort();
        }
        else if (isSharedVariable(newarray.result)) changed = true;
    }

    @Override
    public void visitCall(com.fenreren.soar.K.A.Call geti) {
        if (shouldReplace(geti.key)) {
          geti.key = createReplacement(geti, geti.key);
            abort();
        }
    }

    @Override
    public void visitCheck(com.fenreren.soar.K.A.Check mark) {
        if (shouldReplace(mark.object)){
          mark.object = createReplacement(mark, mark.object);
            abort();
        }
    }

    @Override
    public void visitArithmetic(com.fenreren.soar.K.A.Arithmetic old) {
        if (isSharedVariable(old.result)) changed = true;
    }

    @Override
    public void visitLoad(com.fenreren.soar.K.A.Load multianewarray) {
        if (shouldReplace(multianewarray.length)) {
          multianewarray.length = createReplacement(multianewarray, multianewarray.length);
            abort();
        }
        if (isSharedVariable(multianewarray.result)) changed = true;
    }
    
    @Override
    public void visitTable(com.fenreren.soar.K.A.Table table) {
        com.fenreren.soar.K.B.Operand[] dimensions = table.dimensions;
        for (int i = dimensions.length; --i >= 0; ) {
          com.fenreren.soar.K.B.Operand operand = dimensions[i];
          if (shouldReplace(operand)) {
            dimensions[i] = createReplacement(table, operand);
            abort();
            return;
          }
        }
        if (isSharedVariable(table.result)) changed = true;
    }

    @Override
    public void visitStore(com.fenreren.soar.K.A.Store get) {
        if (shouldReplace(get.object)) {
          get.object = createReplacement(get, get.object);
            abort();
        }
        else if (shouldReplace(get.value)) {
          get.value = createReplacement(get, get.value);
            abort();
        }
    }

    @Override
    public void visitLookup(Lookup putstatic) {
        if (shouldReplace(putstatic.value)) {
          putstatic.value = createReplacement(putstatic, putstatic.value);
            abort();
        }
    }

    @Override
    public void visitTableSwitch(com.fenreren.soar.K.A.TableSwitch mathop) {
        if (shouldReplace(mathop.key)) {
            mathop.key = createReplacement(mathop, mathop.key);
            abort();
        }
    }

    @Override
    public void visitCast(com.fenreren.soar.K.A.Cast cast) {
        if (shouldReplace(cast.exception)) {
          cast.exception = createReplacement(cast, cast.exception);
            abort();
        }
    }

    @Override
    public void visitConstant(com.fenreren.soar.K.A.Constant constant) {
        if (shouldReplace(constant.exception)) {
          constant.exception = createReplacement(constant, constant.exception);
          abort();            
        }
    }

    @Override
    public void visitMove(com.fenreren.soar.K.A.Move current) {
        if (isSharedVariable(current.result)) changed = true;
    }
}
