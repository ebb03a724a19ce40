package com.fenreren.soar.codegen;

import com.fenreren.soar.Environment;
import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.errors.CodeError;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.soar.ir.BasicBlock;
import com.fenreren.soar.ir.FlowEdge;
import com.fenreren.soar.ir.Node;
import com.fenreren.soar.ir.MethodNode;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.nodes.Branch;
import com.fenreren.soar.ir.nodes.Call;
import com.fenreren.soar.ir.nodes.Callable;
import com.fenreren.soar.ir.nodes.Frame;
import com.fenreren.soar.ir.nodes.Length;
import com.fenreren.soar.ir.nodes.LabelNode;
import com.fenreren.soar.ir.nodes.Operation;
import com.fenreren.soar.ir.nodes.Range;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.nodes.Sequence;
import com.fenreren.soar.ir.nodes.Bounds;
import com.fenreren.soar.ir.nodes.Switch;
import com.fenreren.soar.ir.nodes.Table;
import com.fenreren.soar.ir.nodes.Value;
import com.fenreren.soar.ir.operands.ClassConst;
import com.fenreren.soar.ir.operands.Constant;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Base class for generators that lower a method body into a flow graph of FlowNodes and assign stack slots to its
 * operands.
 */
public abstract class AbstractCodeGenerator extends NodeVisitor {
  /**
   * The size that the pendingRefs and pendingLinks arrays start with.  This will increase if necessary.
   */
  public static final int INITIAL_CAPACITY = 10;

  protected static final int KIND_NORMAL = 0;

  protected static final int KIND_WIDE = 1;

  /**
   * This is the block currently being visited.
   */
  public BasicBlock currentBlock;

  /**
   * This is the method body being lowered.
   */
  public MethodNode currentMethod;

  /**
   * This is the current FlowNode being built up.
   */
  public FlowNode currentNode;

  /**
   * This is the index of the last FlowNode created, used to assign FlowNode indices.
   */
  public int nodeCount;

  /**
   * This is the frame that all of the FlowNodes of the method are pushed to.
   */
  public FlowFrame currentFrame;

  /**
   * The FlowNodes of the method, indexed by the id of the BasicBlock they were built from.
   */
  public FlowNode[] nodes;

  /**
   * Values whose target block has not been visited yet.  They are resolved once all blocks are visited.
   */
  public Value[] pendingRefs;

  /**
   * The NodeLinks matching, by index, the entries of pendingRefs.
   */
  public NodeLink[] pendingLinks;

  /**
   * This is the index of the last pending reference and link added.
   */
  public int pendingCount;

  /**
   * The local StackSlots, indexed via the local offset.
   */
  public StackSlot[][] localSlots;

  /**
   * This is the offset used when indexing into localSlots.
   */
  public int localOffset;

  /**
   * The operand stack StackSlots, indexed via the stack offset.
   */
  public StackSlot[][] stackSlots;

  /**
   * This is the offset used when indexing into stackSlots.
   */
  public int stackOffset;

  public RuntimeClass intOpType;

  public Environment context;

  public RuntimeClass refOpType;

  public RuntimeClass voidOpType;

  public char[] redirectedName;

  public char[] redirectedDescriptor;

  public boolean debugEnabled;

  /**
   * @param environment the Environment managing all of the runtime state for this operation.
   */
  public AbstractCodeGenerator(Environment environment, boolean debug) {
    context = environment;
    intOpType = ClassLoader.INT_TYPE;
    refOpType = ClassLoader.REF_TYPE;
    voidOpType = ClassLoader.VOID_TYPE;
    // The redirect names are read once, from the constant pool of the environment.
    redirectedName = environment.getConstantPool().sourceChars;
    redirectedDescriptor = environment.getConstantPool().targetChars;
    debugEnabled = debug;
  }

  /**
   * This creates the FlowFrame for the given method body, places it in 'currentFrame' and visits the body.
   * @return the FlowFrame associated with the method.
   */
  public FlowFrame generate(MethodNode method) {
    // The frame must exist before the visit, because visitMethod reads currentFrame.
    currentFrame = createFrame(method.method);
    method.accept(this);
    return currentFrame;
  }

  /**
   * This creates the frame of the given method and sets up the local and stack slot tables.
   * @param method the Method to create the frame and slots for.
   * @return the FlowFrame matching the method given.
   */
  public FlowFrame createFrame(Method method) {
    FlowFrame frame = new FlowFrame(method);
    MethodNode method3 = method.graph;
    int localCount = getLocalSize(method3);
    int stackCount = getStackSize(method3);
    int paramCount = getParamSize(method3);
    int outCount = getOutSize(method3);
    frame.init(localCount, stackCount, paramCount, outCount, method.countRefs(context));
    // Every line starts out empty and grows as slots are requested.
    localSlots = new StackSlot[localCount + paramCount + getExtraSlots()][0];
    localOffset = -paramCount;
    stackSlots = new StackSlot[stackCount + outCount][0];
    // The most negative stack index, -stackCount, maps to row 0.
    stackOffset = -stackCount;
    return frame;
  }

  public abstract int getExtraSlots();

  /**
   * @param method the MethodNode being visited.
   * @return the number of stack elements.
   */
  public int getStackSize(MethodNode method) {
    // lowOffsets holds the low end of each class as a negative byte offset, so the words are
    // negated to get a count: -8 bytes gives 2.
    return -words(method.lowOffsets, context.stackIndex());
  }

  /**
   * @param method the MethodNode being visited.
   * @return the number of local variable slots.
   */
  public int getLocalSize(MethodNode method) {
    // As in getStackSize, the negated low offset of the register class gives the count.
    return -words(method.lowOffsets, context.registerIndex());
  }

  /**
   * @param method the MethodNode being visited.
   * @return the number of outbound stack elements.
   */
  public int getOutSize(MethodNode method) {
    return words(method.sizes, context.stackIndex()) + method.method.maxStack;
  }

  /**
   * @param method the MethodNode being visited.
   * @return the number of parameter slots.
   */
  public int getParamSize(MethodNode method) {
    return words(method.sizes, context.registerIndex()) + method.method.maxStack;
  }

  /**
   * This returns the StackSlot used to represent the operand given, based on its type and index.
   * @return the StackSlot assigned.
   */
  public StackSlot getSlotFor(Operand operand) {
    int slotType = slotOf(operand);
    return obtainOperand(operand.type, slotType);
  }

  /**
   * The frame the slot solver gave a method is read as follows. In each register class the arguments lie at
   * -count(lowOffsets) ... -1, the variables at 0 ... size(sizes), the arguments of a call from the first slot
   * of the class not held across the call; the generator numbers the reference slots the same way, the
   * primitive slots from the other end ({@code -slot - size}), so the incoming arguments lie at 0 ... count
   * (the locals) and the variables and outgoing arguments below 0 (the parameter area). The arguments of the
   * calls of a method need at most its maximum stack more slots.
   * @return the frame slot of a variable
   */
  public int slotOf(Operand operand) {
    int slot = currentMethod.allocation[((Location)operand).getIndex()].slot;
    // Reference operands (type 3) keep the slot the solver gave them; all others are mirrored to
    // the other end, so slot 2 of size 1 becomes -3, and slot 0 of size 2 becomes -2.
    return operand.type == 3 ? slot : -slot - context.slotSize(operand.type);
  }

  /** @return the words of a register class in a table of byte counts, 0 when the method has no variables */
  private int words(int[] bytes, int slotClass) {
    // Turns a byte count into 4-byte words, so 12 becomes 3 and -8 becomes -2, since the
    // arithmetic shift keeps the sign; a null table counts as 0.
    return bytes == null ? 0 : bytes[slotClass] >> 2;
  }

  /**
   * Returns the slot of the given type at the given index, creating it if it does not exist yet.  Type 3 operands
   * live on the operand stack, all others in the locals.
   */
  public StackSlot obtainOperand(byte type, int index) {
    StackSlot[][] base;
    int adjust;
    if (type != 3) {
      adjust = index - localOffset;
      base = localSlots;
    } else {
      adjust = index - stackOffset;
      base = stackSlots;
    }
    // An index outside the row table ends in an ArrayIndexOutOfBoundsException; no row is ever
    // added.
    StackSlot[] line = base[adjust];
    int len = line.length;
    for (int i = len; --i >= 0;) {
      // Search for an existing slot
      StackSlot slot = line[i];
      // A row holds at most one slot per type, because an existing slot is returned before a new
      // one is made.
      if (slot.type == type) return slot;
    }
    // Request was not found, add slot
    StackSlot slot = new StackSlot(type, index);
    // Rows grow by one entry per new type, so the linear search stays short.
    StackSlot[] copy = new StackSlot[len + 1];
    System.arraycopy(line, 0, copy, 0, len);
    copy[len] = slot;
    base[adjust] = copy;
    return slot;
  }

  /**
   * This counts the slots used by the preceding linked nodes, then assigns slots to the operands of the given node and
   * emits the moves into them.
   * @param node the node whose operands are assigned.
   * @param counts receives the local and stack positions reached.
   * @param stacks receives the assigned local slots and stack slots.
   * @return whether the result of a Return node was found to be already in place.
   */
  public boolean assignSlots(Switch node, int[] counts, StackSlot[][] stacks) {
    // Points added to the current node after this index receive the source index of the node at
    // the end.
    int start = currentNode.lastIndex;
    int inCount = 0;
    Operand[] inputs;
    int outIndex = 0;
    Switch prev = node;
    boolean combine = false;
    // Walks back through the chained predecessors and counts their arguments: references upward in
    // inCount from 0, the rest downward in outIndex from 0.
    while (prev.frame != null) {
      int optCount = prev.frame.uses;
      prev = prev.frame.node;
      if (prev.isTerminal()) {
        Return term = (Return)prev;
        inputs = term.operands;
        if (term.location != null && --optCount >= 0 && ++inCount < 0) {
          new CodeError().report(context, 154, currentMethod);
        }
      } else {
        inputs = ((Table)prev).targets;
      }
      for (int i = optCount; --i >= 0;) {
        byte refType;
        if ((refType = inputs[i].type) == 3) {
          inCount++;
          if (inCount < 0) {
            new CodeError().report(context, 154, currentMethod);
          }
        } else {
          // Types 11 and 7 take two words, so an int then a type 7 leave outIndex at -1, then -3.
          if ((refType == 11) || (refType == 7)) {
            // Wide local
            outIndex--;
          }
          outIndex--;
          if (outIndex > 0) {
            new CodeError().report(context, 154, currentMethod);
          }
        }
      }
    }
    if (node.isTerminal()) {
      // counts[0] is recorded before the decrement, so the primitive arguments of this node start
      // one below the recorded position.
      counts[0] = outIndex;
      counts[1] = inCount;
      outIndex--;
      Return term = (Return)node;
      if (term.location != null) {
        // The result is left in place only when nothing came before it, it is the range of the
        // method, and the kind is not 0; inCount still advances, so the arguments start at
        // reference slot 1.
        if (counts[0] == 0 && counts[1] == 0 && currentMethod.range != null && term.location.equals(currentMethod.range)
            && term.kind != 0) {
          // The result is already where it is expected.
          inCount++;
          combine = true;
        } else if (term.tail) {
          // A tail result reserves reference slot 0 without emitting a move.
          inCount++;
        } else {
          // Move the result to the first stack slot
          StackSlot out = obtainOperand((byte)3, inCount++);
          StackSlot in = getSlotFor(term.location);
          emitBinary(out, in, term.location);
        }
      }
      inputs = term.operands;
    } else {
      // Unlike the terminal case, the recorded position already includes the decrement.
      counts[0] = --outIndex;
      counts[1] = inCount;
      inputs = ((Table)node).targets;
    }
    // Assign a slot to every operand and emit the move into it.
    int len = inputs.length;
    StackSlot[] outStacks = new StackSlot[len];
    int outFront = -1;
    StackSlot[] inStacks = new StackSlot[len];
    int inFront = -1;
    int optCount = len;
    for (int i = 0; i < optCount; i++) {
      byte refType;
      refType = inputs[i].type;
      if (inputs[i].isConstant()) {
        StackSlot out;
        if (refType == 3) {
          inFront++;
          out = obtainOperand(refType, inCount++);
          inStacks[inFront] = out;
        } else {
          if ((refType == 11) || (refType == 7)) {
            // Wide local
            outIndex--;
          }
          outFront++;
          out = obtainOperand(refType, outIndex--);
          outStacks[outFront] = out;
        }
        emitOperandFor(out, (Constant)inputs[i], null);
      } else {
        StackSlot out;
        if (refType == 3) {
          inFront++;
          out = obtainOperand(refType, inCount++);
          inStacks[inFront] = out;
        } else {
          if ((refType == 11) || (refType == 7)) {
            // Wide local
            outIndex--;
          }
          outFront++;
          out = obtainOperand(refType, outIndex--);
          outStacks[outFront] = out;
        }
        StackSlot in = getSlotFor(inputs[i]);
        emitBinary(out, in, inputs[i]);
      }
    }
    // The arrays are trimmed to the slots actually used; with no operands of a kind the result is
    // a zero-length array.
    StackSlot[] copy = new StackSlot[outFront + 1];
    System.arraycopy(outStacks, 0, copy, 0, outFront + 1);
    outStacks = copy;
    copy = new StackSlot[inFront + 1];
    System.arraycopy(inStacks, 0, copy, 0, inFront + 1);
    inStacks = copy;
    stacks[0] = outStacks;
    stacks[1] = inStacks;
    // Gives every point emitted by this call the index of the node.
    propagateLabel(start, node.index);
    return combine;
  }

  /**
   * This emits whatever instruction is needed to move a constant into a stack slot.
   * @param slot the StackSlot for the constant.
   * @param constant the Constant being moved.
   */
  public abstract void emitOperandFor(StackSlot slot, Constant constant, Operand source);

  /**
   * This visits a method body: it builds the FlowNodes of all its blocks, then fills in the edges and the slots of the
   * current frame.
   */
  @Override
  public void visitMethod(MethodNode method) {
    FlowFrame frame = currentFrame;
    currentMethod = method;
    // Both counters start at -1 and are pre-incremented, so the first node is 0 and -1 means
    // nothing is pending.
    nodeCount = -1;
    this.nodes = new FlowNode[method.operands.length];
    pendingRefs = new Value[INITIAL_CAPACITY];
    pendingLinks = new NodeLink[INITIAL_CAPACITY];
    pendingCount = -1;
    // Blocks must all be visited before fillEdges, because it reads the nodes array.
    generateBlocks(method);
    fillEdges(method, frame);
    // Slots are flattened last, because the rows keep growing while blocks are visited.
    frame.localSlots = getLocalSlots();
    frame.stackSlots = getStackSlots();
  }

  /**
   * This fills in the links of the frame from the edges of the method.
   * @param method the MethodNode used to build the frame.
   * @param frame the FlowFrame receiving the links.
   */
  public void fillEdges(MethodNode method, FlowFrame frame) {
    FlowNode[] scfgBlocks = nodes;
    FlowEdge[] edges = method.edges;
    // edgeCount in the method is the last edge index, and frame.links must have room for that many
    // plus one.
    int edgeCount = method.edgeCount + 1;
    FlowLink[] links = frame.links;
    // Assign the edges.
    for (int i = edgeCount; --i >= 0;) {
      FlowEdge old = edges[i];
      // Handler, source and target blocks are mapped to their FlowNodes by orderIndex.
      FlowNode f = scfgBlocks[old.handler.orderIndex];
      FlowNode g = scfgBlocks[old.from.orderIndex];
      FlowNode h = scfgBlocks[old.to.orderIndex];
      links[i] = new FlowLink(f, g, h, old.runtimeClass);
    }
  }

  /**
   * This visits every block of the method, then resolves the pending references.
   * @param method the MethodNode being lowered.
   */
  public void generateBlocks(MethodNode method) {
    BasicBlock[] blocks = method.operands;
    int len = blocks.length;
    for (int i = -1; ++i < len;) {
      blocks[i].accept(this);
    }
    resolvePending();
  }

  /**
   * This creates the FlowNode of the given block, chains it to the previous node when the block follows it, pushes it
   * to the frame and visits the content of the block.
   * @param block the BasicBlock to process.
   */
  @Override
  public void visitBlock(BasicBlock block) {
    // The node is built before currentNode is replaced, so the previous node can be chained to it.
    FlowNode f = newFlowNode();
    f.startIndex = block.index;
    f.endIndex = block.endIndex;
    try {
      // When no block has been visited yet, currentBlock is null; the NullPointerException this
      // raises is caught, so the first node is chained to nothing.
      if (currentBlock.implicitGoto == block) {
        currentNode.chainTo(f);
      }
    } catch (NullPointerException npe) {
    }
    currentBlock = block;
    currentNode = f;
    // nodes is sized to the number of blocks, so orderIndex must stay below it.
    nodes[block.orderIndex] = f;
    currentFrame.push(f);
    block.sequence.accept(this);
    if (block.tail != null) {
      block.tail.accept(this);
    }
  }

  /**
   * This visits all of the operations held within the sequence, finishing the current code before each barrier.
   */
  @Override
  public void visitSequence(Sequence seq) {
    Operation[] ops = seq.items;
    int len = seq.itemCount;
    for (int i = -1; ++i <= len;) {
      Operation op = ops[i];
      // A barrier operation first finishes the code gathered before it.
      if (op.marked) finishCode();
      // Visit the operation.
      op.accept(this);
    }
  }

  @Override
  public void visitValue(Value value) {
    bindRef(value, createLinkFor(value));
  }

  @Override
  public void visitRange(Range x) {
    FlowHolder value = buildBranch(x);
    bindRef(x, value);
  }

  /**
   * This binds the given NodeLink to the FlowNode of the target block of the value if that block was already visited,
   * otherwise it records it as pending.  The link is then attached to the current node.
   * @param value  the Value to bind.
   * @param target the NodeLink to bind to.
   */
  public void bindRef(Value value, NodeLink target) {
    int id;
    // Targets at or before the current block already have a node and are bound now; later ones are
    // left for resolvePending.
    if ((id = value.target.orderIndex) <= currentBlock.orderIndex) {
      target.target = nodes[id];
    } else {
      pushRef(value, target);
    }
    currentNode.link = target;
  }

  @Override
  public void visitTableSwitch(Bounds tableSwitch) {
    bindSwitch(tableSwitch, createSwitchLink(tableSwitch, true));
  }

  @Override
  public void visitCall(Call lookupSwitch) {
    bindSwitch(lookupSwitch, createSwitchLink(lookupSwitch, false));
  }

  /**
   * This records the link of a Callable as pending, so that all of its target blocks get resolved, and attaches it to
   * the current node.
   * @param node the Callable to bind.
   * @param link  the SwitchLink to bind to.
   */
  public void bindSwitch(Callable node, SwitchLink link) {
    link.targets = new FlowNode[node.operands.length];
    // Callables are always deferred, even for targets already visited, so that all of their
    // targets are filled in one place.
    pushRef(node, link);
    currentNode.link = link;
  }

  public FlowNode newFlowNode() {
    return new FlowNode(++nodeCount);
  }

  /**
   * This adds a point to the current node.
   * @param point the ExecPoint to add.
   */
  public void recordPoint(ExecPoint point) {
    currentNode.addPoint(point);
  }

  /**
   * This adds a point to the current node and, when label tracking is on, records the label operand on it.
   * @param point   the ExecPoint to add.
   * @param operand the Operand being used.
   */
  public void recordPointWithConstant(ExecPoint point, Operand operand) {
    currentNode.addPoint(point);
    // The label is recorded only when label tracking is on and the operand is a label.
    if ((context.isLabelTracking()) && (operand != null) && operand.isLabel()) {
      point.labelRef = (LabelRef)operand;
    }
  }

  /**
   * This sets the source index of the last point of the current node if it has none yet.
   */
  public void markLastPoint(Node inst) {
    // Only a point without a source index (-1) is updated, so an index set earlier is kept.
    ExecPoint point = currentNode.lastPoint();
    if ((point != null) && (point.sourceIndex == -1)) {
      point.sourceIndex = inst.index;
    }
  }

  /**
   * Walks from startIndex + 1 through the last point, overwriting any source index already set.
   */
  private void propagateLabel(int startIndex, int sourceIndex) {
    for (int i = startIndex; ++i <= currentNode.lastIndex;) {
      ExecPoint point = currentNode.points[i];
      point.sourceIndex = sourceIndex;
    }
  }

  /**
   * This walks the node stack of the current frame from the top and returns the first point found.
   * @return the ExecPoint found, or null if no node holds one.
   */
  public ExecPoint popPoint() {
    FlowNode[] points = currentFrame.nodeStack;
    int index = currentFrame.top;
    try {
      // The walk ends once the index drops below 0, through the caught
      // ArrayIndexOutOfBoundsException, and then null is returned.
      for (; ; ) {
        FlowNode node = points[index--];
        ExecPoint point = node.peekPoint();
        if (point == null) continue;
        return point;
      }
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      // The bottom of the stack was reached.
    }
    return null;
  }

  /**
   * This walks the node stack of the current frame from the top and drops the point of the first node holding one.
   */
  public void popNode() {
    FlowNode[] nodes = currentFrame.nodeStack;
    int index = currentFrame.top;
    try {
      for (; ; ) {
        // Same walk as popPoint; when no node holds a point, nothing is dropped.
        FlowNode node = nodes[index--];
        ExecPoint point = node.peekPoint();
        if (point == null) continue;
        node.dropPoint();
        return;
      }
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      // The bottom of the stack was reached.
    }
  }

  //
  // Pending resolution methods
  //

  /**
   * This adds a Value and its NodeLink to the pending resolutions, growing the arrays when full.
   * @param value the operand used to build the link.
   */
  public void pushRef(Value value, NodeLink link) {
    try {
      // pendingCount is raised before the store, so on overflow it already equals the old
      // capacity: with 10 entries, the 11th finds pendingCount 10, the arrays grow to 20, and it
      // is stored at 10.
      pendingRefs[++pendingCount] = value;
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      // Move to a bigger home.
      int oldCount = pendingCount;
      // Doubling is based on the count, so INITIAL_CAPACITY must be above 0 or the arrays never
      // grow.
      Value[] newRefs = new Value[oldCount * 2];
      System.arraycopy(pendingRefs, 0, newRefs, 0, oldCount);
      pendingRefs = newRefs;
      NodeLink[] newLinks = new NodeLink[oldCount * 2];
      System.arraycopy(pendingLinks, 0, newLinks, 0, oldCount);
      pendingLinks = newLinks;
      pendingRefs[oldCount] = value;
    }
    // The link is stored after the try, so it lands at pendingCount on both paths.
    pendingLinks[pendingCount] = link;
  }

  /**
   * This resolves the targets of all pending links, including every target of a SwitchLink, once all blocks have
   * their FlowNode.
   */
  public void resolvePending() {
    FlowNode[] nodes = this.nodes;
    Value[] refs = pendingRefs;
    NodeLink[] links = pendingLinks;
    int i = pendingCount + 1;
    while (--i >= 0) {
      Value value = refs[i];
      NodeLink ref = links[i];
      // Every pending block must have its FlowNode by now; resolvePending runs only after all
      // blocks are visited.
      ref.target = nodes[value.target.orderIndex];
      if (ref instanceof SwitchLink) {
        SwitchLink array = (SwitchLink)ref;
        Callable obj = (Callable)value;
        FlowNode[] map = array.targets;
        BasicBlock[] keys = obj.operands;
        int count = keys.length;
        while (--count >= 0) {
          // Each switch target maps, position by position, to the node of its block.
          map[count] = nodes[keys[count].orderIndex];
        }
      }
    }
  }

  //
  // Statement operator
  //

  /**
   * This emits the move of the source of the assignment into the slot of its destination.
   */
  @Override
  public void visitLength(Length v) {
    Operand source = v.array;
    Location dest = v.location;
    // A constant source is emitted directly into the destination slot; any other source is moved
    // between slots.
    if (!source.isConstant()) {
      StackSlot out = getSlotFor(dest);
      StackSlot in = getSlotFor(source);
      emitBinary(out, in, v.location);
    } else {
      StackSlot out = getSlotFor(dest);
      emitOperandFor(out, ((Constant)source), v.location);
    }
    // Attach the source index to the last point
    markLastPoint(v);
  }

  /**
   * This creates the point of the conditional branch according to its operands, then links it to a new FlowHolder.
   */
  public FlowHolder buildBranch(Range range) {
    ExecPoint branch;
    // A constant high side with a non-reference low side splits on zero, while a constant compared
    // against a reference goes to createNullBranch.
    if (range.high.isConstant()) {
      Constant constant = (Constant)range.high;
      if (range.low.type != 3) {
        if (constant.value == 0L) {
          branch = createZeroBranch(range);
        } else {
          branch = createConstantBranch(range);
        }
      } else {
        branch = createNullBranch(range);
      }
    } else {
      if (range.low.type == 3) {
        branch = createReferenceBranch(range);
      } else {
        branch = createCompareBranch(range);
      }
    }
    // The source index is set before linkPoint, so the implementation sees it.
    branch.sourceIndex = range.index;
    FlowHolder holder = new FlowHolder(branch);
    linkPoint(branch, holder);
    return holder;
  }

  @Override
  public void visitField(LabelNode empty) {
  }

  /**
   * This assigns the slots of the node, emits the call matching its kind unless emitBuiltinCall did the work, and
   * moves the value left in the slots into the target of the node if it has one.
   */
  @Override
  public void visitReturn(Return ret) {
    int[] iCounts = new int[2];
    StackSlot[][] iStacks = new StackSlot[2][];
    boolean flag = assignSlots(ret, iCounts, iStacks);
    // When emitBuiltinCall returns true, the call kind is never examined, so an unknown kind
    // raises no error.
    if (!emitBuiltinCall(ret, flag, iCounts)) {
      switch (ret.kind) {
        case 4: // a call through the native id of the class: the translator has no such kind (0 is interface)
          emitNativeCall(ret, iCounts, iStacks);
          break;
        case 1:
          emitSpecialCall(ret, iCounts, iStacks, flag);
          break;
        case 2:
          emitStaticCall(ret, iCounts, iStacks);
          break;
        case 0:
        case 3:
          emitVirtualCall(ret, iCounts, iStacks, flag);
          break;
        default:
          throw new UnsupportedOperation().withCode(13);
      }
    }
    Location loc;
    // Copy the value into the target, if any.
    if ((loc = ret.altLocation) != null) {
      int offset;
      // Results are read from the first reference slot after the arguments, or from just below the
      // primitive arguments: with iCounts[0] at 0, an int comes from -1 and a wide value from -2,
      // which matches slotOf.
      if (loc.type == 3) {
        offset = iCounts[1];
      } else if ((loc.type == 11) || (loc.type == 7)) {
        offset = iCounts[0] - 2;
      } else {
        offset = iCounts[0] - 1;
      }
      StackSlot out = getSlotFor(loc);
      StackSlot in = obtainOperand(loc.type, offset);
      emitBinary(out, in, ret.altLocation);
      // Source map
      markLastPoint(ret);
    }
  }

  /**
   * This routes the branch to the emitter matching its kind.
   * @param branch the Branch to process.
   */
  @Override
  public void visitBranch(Branch branch) {
    // An unlisted condition emits nothing, but the last point is still marked.
    switch (branch.condition) {
      case 1:
        emitAdd(branch);
        break;
      case 2:
        emitSubtract(branch);
        break;
      case 3:
        emitMultiply(branch);
        break;
      case 4:
      case 5:
        emitDivide(branch);
        break;
      case 6:
      case 7:
      case 8:
        emitShift(branch);
        break;
      case 9:
      case 10:
      case 11:
        emitBitwise(branch);
        break;
      case 12:
      case 19:
      case 20:
        emitCompare(branch);
        break;
      default:
        break;
    }
    // Source map
    markLastPoint(branch);
  }

  @Override
  public void visitConstant(com.fenreren.soar.ir.nodes.Constant mov) {
    // The value is taken from reference stack slot 0.
    emitBinary(getSlotFor(mov.location), obtainOperand((byte)3, 0), mov.location);
  }

  @Override
  public void visitFrame(Frame frame) {
    // These locals shadow the fields, and the fields are left unchanged.
    int stackOffset = -getStackSize(currentMethod);
    int localOffset = getLocalSize(currentMethod);
    // The receiver and reference parameters come from -stackSize upward; primitive ones come from
    // localSize - 1 downward.
    int p0index = stackOffset;
    int p1index = localOffset - 1;
    Location loc;
    // Pre-assign the receiver to the correct slot.
    if ((loc = frame.returnValue) != null) {
      StackSlot out = getSlotFor(loc);
      StackSlot in = obtainOperand((byte)3, p0index++);
      emitBinary(out, in, loc);
    }
    // Pre-assign the parameters to the correct slots.
    for (Location param : frame.parameters) {
      byte refType;
      if ((refType = param.type) == 3) {
        StackSlot out = getSlotFor(param);
        StackSlot in = obtainOperand(refType, p0index++);
        emitBinary(out, in, param);
      } else {
        // A wide parameter takes two words and uses the lower one: with a local size of 4, a
        // leading type 7 reads slot 2 and the next int reads slot 1.
        if ((refType == 11) || (refType == 7)) {
          // Wide local
          p1index--;
        }
        StackSlot out = getSlotFor(param);
        StackSlot in = obtainOperand(refType, p1index--);
        emitBinary(out, in, param);
      }
    }
  }

  @Override
  public void visitClassConst(ClassConst op) {
    // Class constants are rejected with the same code as an unknown call kind.
    throw new UnsupportedOperation().withCode(13);
  }

  //
  // StackSlot-related methods
  //

  /**
   * @return all of the local StackSlots of this method as a single Array.
   */
  public StackSlot[] getLocalSlots() {
    return flatten(localSlots);
  }

  /**
   * @return all of the operand stack StackSlots of this method as a single Array.
   */
  public StackSlot[] getStackSlots() {
    return flatten(stackSlots);
  }

  // Pulls the slots out of the inner arrays into a single array.
  public StackSlot[] flatten(StackSlot[][] nested) {
    // The total size is summed first, then the array is filled from the end, which keeps rows in
    // order and slots in order of creation.
    int len = 0;
    int i = nested.length;
    while (--i >= 0) {
      len += nested[i].length;
    }
    StackSlot[] stackSlots = new StackSlot[len];
    i = nested.length;
    while (--i >= 0) {
      StackSlot[] base = nested[i];
      int b0 = base.length;
      while (--b0 >= 0) {
        stackSlots[--len] = base[b0];
      }
    }
    return stackSlots;
  }

  //
  // Platform specific methods
  //

  /**
   * @param value the value to be referenced.
   */
  public abstract NodeLink createLinkFor(Value value);

  public abstract SwitchLink createSwitchLink(Callable node, boolean table);

  /**
   * @return true if the node was fully handled, so that no call is emitted for it.
   */
  public abstract boolean emitBuiltinCall(Return node, boolean flag, int[] iCounts);

  public abstract ExecPoint createZeroBranch(Range range);

  public abstract ExecPoint createConstantBranch(Range range);

  public abstract ExecPoint createReferenceBranch(Range range);

  public abstract ExecPoint createCompareBranch(Range range);

  public abstract ExecPoint createNullBranch(Range range);

  public abstract void emitStaticCall(Return node, int[] iCounts, StackSlot[][] iStacks);

  public abstract void emitVirtualCall(Return node, int[] iCounts, StackSlot[][] iStacks, boolean flag);

  public abstract void emitSpecialCall(Return node, int[] iCounts, StackSlot[][] iStacks, boolean flag);

  public abstract void emitNativeCall(Return node, int[] iCounts, StackSlot[][] iStacks);

  public abstract void emitAdd(Branch branch);

  public abstract void emitSubtract(Branch branch);

  public abstract void emitDivide(Branch branch);

  public abstract void emitCompare(Branch branch);

  public abstract void emitMultiply(Branch branch);

  public abstract void emitBitwise(Branch branch);

  public abstract void emitShift(Branch branch);

  /**
   * This is used to emit an instruction that performs an assignment from a single slot to another.
   * @param out     the StackSlot to assign to.
   * @param in      the StackSlot to use.
   * @param operand the operand this assignment is for.
   */
  public abstract void emitBinary(StackSlot out, StackSlot in, Operand operand);

  /**
   * Called before visiting an operation flagged as a barrier.
   */
  public abstract void finishCode();

  /**
   * This links an ExecPoint to a NodeLink.
   * @param point the ExecPoint to link.
   * @param link  the NodeLink to link to.
   */
  public abstract void linkPoint(ExecPoint point, NodeLink link);
}
