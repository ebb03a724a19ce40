/*
 * Lowers the compiler's intermediate representation for one method into a list of ARM instruction
 * nodes. Each visit or emit method reads the IR node's operands and maps them to stack slots with
 * getSlotFor or obtainOperand. It then picks a numeric opcode from the operand or field kind
 * codes, the slot indices, the enabled target features and the branch direction, and appends the
 * node with recordPoint or recordPointWithConstant. visitMethod must run first for each method,
 * because it sets the constant pool table that lookupConstIndex reads during emission. Branch and
 * switch nodes are not recorded directly; they are returned to the caller, wrapped in NodeLink or
 * SwitchLink objects for later patching. Calls go through emitBuiltinCall and the special,
 * virtual, static and native call emitters, which can resolve or redirect the callee.
 */
package com.fenreren.soar.codegen;

import com.fenreren.constants.tables.MethodConstants;
import com.fenreren.soar.ConstantPool;
import com.fenreren.soar.backend.frame.StackMap;
import com.fenreren.soar.backend.skinny.SkinnyCallFactory;
import com.fenreren.soar.backend.skinny.SkinnyPosition;
import com.fenreren.soar.bytecode.ArrayClassRef;
import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.Descriptors;
import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.assembly.TableSwitchNode;
import com.fenreren.soar.codegen.assembly.ArrayElementNode;
import com.fenreren.soar.assembly.BinaryOperandNode;
import com.fenreren.soar.assembly.SingleTypedOperandNode;
import com.fenreren.soar.assembly.ComparisonNode;
import com.fenreren.soar.assembly.ConstantIntNode;
import com.fenreren.soar.assembly.ConstantRefNode;
import com.fenreren.soar.assembly.WideBranchNode;
import com.fenreren.soar.assembly.DistanceNode;
import com.fenreren.soar.assembly.DualOperandNode;
import com.fenreren.soar.codegen.assembly.FieldLoadNode;
import com.fenreren.soar.assembly.RangeCheckNode;
import com.fenreren.soar.assembly.FlaggedTripleNode;
import com.fenreren.soar.assembly.InvokeNode;
import com.fenreren.soar.codegen.assembly.InvokeSiteNode;
import com.fenreren.soar.assembly.LabelNode;
import com.fenreren.soar.assembly.LongCompareNode;
import com.fenreren.soar.assembly.ConditionalJumpNode;
import com.fenreren.soar.assembly.MarkerNode;
import com.fenreren.soar.codegen.assembly.NativeCallNode;
import com.fenreren.soar.assembly.IntValueNode;
import com.fenreren.soar.assembly.UnaryNode;
import com.fenreren.soar.assembly.NopNode;
import com.fenreren.soar.assembly.PairOperandNode;
import com.fenreren.soar.assembly.QuadOperandNode;
import com.fenreren.soar.assembly.ShortJumpNode;
import com.fenreren.soar.assembly.LoadIndexNode;
import com.fenreren.soar.assembly.SingleOperandNode;
import com.fenreren.soar.codegen.assembly.SizedOperandNode;
import com.fenreren.soar.codegen.assembly.StaticAccessNode;
import com.fenreren.soar.assembly.TripleOperandNode;
import com.fenreren.soar.assembly.TypedIndexedNode;
import com.fenreren.soar.assembly.TypedOperandNode;
import com.fenreren.soar.assembly.SizedMultiOperandNode;
import com.fenreren.soar.assembly.ConstValueNode;
import com.fenreren.soar.assembly.ToggleOpcodeNode;
import com.fenreren.soar.compiler.CompilationContext;
import com.fenreren.soar.errors.CompilerError;
import com.fenreren.soar.errors.WarningReporter;
import com.fenreren.soar.ir.MethodNode;
import com.fenreren.soar.ir.nodes.Allocate;
import com.fenreren.soar.ir.nodes.Arithmetic;
import com.fenreren.soar.ir.nodes.Branch;
import com.fenreren.soar.ir.nodes.Call;
import com.fenreren.soar.ir.nodes.Callable;
import com.fenreren.soar.ir.nodes.Cast;
import com.fenreren.soar.ir.nodes.Check;
import com.fenreren.soar.ir.nodes.Compare;
import com.fenreren.soar.ir.nodes.Convert;
import com.fenreren.soar.ir.nodes.Goto;
import com.fenreren.soar.ir.nodes.Bounds;
import com.fenreren.soar.ir.nodes.Invoke;
import com.fenreren.soar.ir.nodes.Jump;
import com.fenreren.soar.ir.nodes.Load;
import com.fenreren.soar.ir.nodes.Lookup;
import com.fenreren.soar.ir.nodes.Move;
import com.fenreren.soar.ir.nodes.Range;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.nodes.Store;
import com.fenreren.soar.ir.nodes.Table;
import com.fenreren.soar.ir.nodes.Test;
import com.fenreren.soar.ir.nodes.Value;
import com.fenreren.soar.ir.operands.ClassConst;
import com.fenreren.soar.ir.operands.Constant;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.NamedValue;
import com.fenreren.soar.ir.operands.Operand;

import ist.microjvm.TargetFeatures;
import ist.microjvm.abi.ArmAbi;
import ist.microjvm.opcodes.ArmOpcodes;

/**
 * Converts IR instructions into a sequence of ARM instructions.
 */
public class ArmCodeGenerator extends AbstractCodeGenerator implements ArmOpcodes {

    /**
     * Features supported by the target.
     */
    private TargetFeatures features;

    /**
     * Stack map for the current method's code.
     */
    private StackMap stackMap;

    /**
     * Constant pool index information for the current method.
     */
    public MethodConstants pool;

    /**
     * Creates a new code generator for ARM instructions.
     * 
     * @param table Table of stack positions.
     * @param context The global compilation context.
     * @param debugMode True if debug mode is requested.
     */
    public ArmCodeGenerator(StackMap table, CompilationContext context, boolean debugMode) {
        // Keeps the target's feature set and the stack map for the whole run. The stack map is
        // consulted later for intrinsics, the skinny patcher, exclusions and whether two slots can
        // be moved directly, so a null table would fail on those paths.
        super(context, debugMode);
        features = context.target.getFeatures();
        stackMap = table;
    }

    /**
     * Binds the method-level constant index table before delegating to super.visitMethod, so that
     * lookupConstIndex sees this method's pool while the body is emitted.
     */
    @Override
    public void visitMethod(MethodNode ir) {
        // Prepare our compiled method to track its constant pool accesses.
        char[] owner = ir.method.owner.getDescriptor();
        // Interning returns the symbol table's own array for the owner descriptor, which is the
        // form the constant table lookup is given here.
        char[] methodOwner = context.getConstantPool().symbols.intern(owner, 0, owner.length);
        pool = ((CompilationContext) context).constantTable.lookup(ir.method.name, ir.method.descriptor, methodOwner);
        // When the constant table has no entry for this name, descriptor and owner, pool stays
        // null and the method's index is left untouched.
        if (pool != null) {
            ir.method.setIndex(pool.index);
        }

        // Emission of the method body happens only after pool has been assigned.
        super.visitMethod(ir);
    }

    /**
     * Returns the number of extra stack slots that are required before the local variables.
     * 
     * @return The number of extra stack slots.
     */
    @Override
    public int getExtraSlots() {
        // The same reserved-slot count is used by emitOperandFor to detect a zero stored into the
        // first slot after the reserved area, and by the stub-call path for its status slot.
        return ArmAbi.reservedSlots();
    }

    /**
     * Emits loading instructions for a constant operand into a specific stack slot. The opcode
     * depends on the type of the constant and on the type of the stack slot.
     * 
     * @param dest The stack slot to load into.
     * @param value The value to be loaded.
     * @param location The location of the expression.
     */
    @Override
    public void emitOperandFor(StackSlot dest, Constant value, Operand location) {
        // select the type of the operand, from the expected type of the
        // location.
        byte locationType = dest.type;
        int opcode;
        // Dispatches on the constant's kind code. Kind 3 is handled completely inside its own
        // block. The other kinds only pick a base opcode here, which may be narrowed further
        // below.
        switch (value.getType()) {
        case 3:
        {
            // For kind 3, a non-zero value is loaded with opcode 15. A NamedValue passes its
            // constant field, and otherwise the value is read as a ClassConst and passes its
            // value. A zero value becomes opcode 16 carrying 0.
            ExecPoint load;
            if (value.value != 0L) {
                if (value instanceof NamedValue) {
                    NamedValue named = (NamedValue) value;
                    load = new ConditionalJumpNode(15, dest, named.constant);
                } else {
                    ClassConst named = (ClassConst) value;
                    load = new ToggleOpcodeNode(15, dest, named.value);
                }
            } else {
                // The zero case uses neither NamedValue nor ClassConst data, so both casts are
                // skipped.
                load = new ComparisonNode(16, dest, 0L);
            }
            recordPointWithConstant(load, location);
            return;
        }
        case 4:
        case 8:
            // Kinds 4 and 8 use opcode 6 for every slot type except 11, which gets opcode 11. Only
            // opcode 6 takes part in the small-value narrowing below.
            if (locationType != 11) {
                opcode = 6;
            } else {
                opcode = 11;
            }
            break;
        case 9:
            // Kind 9 into a non-11 slot gives opcode 8. Into a slot of type 11 it falls through to
            // the next group, fails that test too, and ends at opcode 13.
            if (locationType != 11) {
                opcode = 8;
                break;
            }
            // fall-through
        case 5:
        case 6:
        case 10:
            // Kinds 5, 6 and 10, plus kind 9 falling through, get opcode 10 unless the slot type
            // is 11. In that case they fall through to opcode 13. For example, kind 5 into a type
            // 10 slot gives opcode 10, and into a type 11 slot gives opcode 13.
            if (locationType != 11) {
                opcode = 10;
                break;
            }
            // fall-through
        case 7:
        // Kinds 7 and 11 always end here, as do the fall-through cases above whose slot type is
        // 11.
        case 11:
            opcode = 13;
            break;
        // A constant kind outside 3 through 11 cannot be loaded and is reported as compiler error
        // 12.
        default:
            throw new CompilerError().withCode(12);
        }

        // optimize the opcode to fit on the stack slot
        TargetFeatures f = features;
        // Narrowing applies only to opcode 6. A value of 1 takes opcode 20 when the target
        // supports it. A value of 0 takes the first supported form of 21, 22 or 19. Opcode 21 is
        // checked only when the slot index equals the reserved-slot count, and opcode 22 only when
        // the index is -1.
        if (opcode == 6) {
            // The value is truncated to int before the tests. A long constant whose low 32 bits
            // are 0 or 1 therefore also qualifies.
            int smallValue = (int) value.value;
            if (f.supports(20) && smallValue == 1) {
                opcode = 20; // load 1
            } else if (smallValue == 0) {
                // Example: with getExtraSlots returning 2 and feature 21 enabled, storing 0 into
                // slot index 2 gives opcode 21. The same store into index -1 with feature 22 gives
                // opcode 22.
                int index = dest.index;
                if (f.supports(21) && index == getExtraSlots()) {
                    opcode = 21;
                } else if (f.supports(22) && index == -1) {
                    opcode = 22;
                } else if (f.supports(19)) {
                    opcode = 19;
                }
            }
        }
        // The full constant value is carried in the node whichever opcode was chosen.
        recordPointWithConstant(new ComparisonNode(opcode, dest, value.value), location);
    }

    /**
     * Emits a conditional jump. A compact opcode is chosen when the operands fit in small slots.
     */
    @Override
    public void visitJump(Jump jump) {
        // Resolves the three IR operands to slots once. The compact-form checks below read their
        // indices.
        StackSlot firstOperand = getSlotFor(jump.to);
        StackSlot secondOperand = getSlotFor(jump.from);
        StackSlot thirdOperand = getSlotFor(jump.operand);
        int opcode;
        // Maps the jump kind to a base opcode. Kinds 4 and 8, 6 and 10, and 7 and 11 share an
        // opcode, while 5 and 9 get separate ones. Any other kind is error 12.
        switch (jump.kind) {
        case 3:
            opcode = 203;
            break;

        case 4:
        case 8:
            opcode = 148;
            break;

        case 5:
            opcode = 150;
            break;

        case 9:
            opcode = 149;
            break;

        case 6:
        case 10:
            opcode = 151;
            break;

        case 7:
        case 11:
            opcode = 153;
            break;

        default:
            throw new CompilerError().withCode(12);
        }

        // The compact form needs the feature flag, the second operand at index -1, and the first
        // and third indices within -8..7. For example, indices to=3, from=-1, operand=-5 qualify
        // for opcode 152, but to=8 keeps opcode 151.
        if (opcode == 151 && features.supports(152) && secondOperand.index == -1 && fitsSignedImm4(firstOperand.index)
            && fitsSignedImm4(thirdOperand.index)) {
            opcode = 152;
        }
        // Kind 3 has its own compact form, 202, under the same slot conditions as above.
        if (opcode == 203 && features.supports(202) && secondOperand.index == -1 && fitsSignedImm4(firstOperand.index)
            && fitsSignedImm4(thirdOperand.index)) {
            opcode = 202;
        }

        TripleOperandNode code = new TripleOperandNode(opcode, firstOperand, secondOperand, thirdOperand);
        code.line = jump.index;
        // The node is tied to the jump's destination operand, so the recorded point is associated
        // with the value being written.
        recordPointWithConstant(code, jump.to);
    }

    /**
     * Records a two-slot opcode 159 for the location and the operand. The location is passed as
     * the operand recorded with the point.
     */
    @Override
    public void visitTest(Test test) {
        StackSlot a = getSlotFor(test.location);
        StackSlot b = getSlotFor(test.operand);
        DualOperandNode opc = new DualOperandNode(159, a, b);
        opc.line = test.index;
        recordPointWithConstant(opc, test.location);
    }

    /**
     * Emits a branch that compares two stack slots. A compact opcode is chosen when the operands
     * fit in small slots.
     */
    @Override
    public void visitGoto(Goto jump) {
        // Resolves the branch's location and both comparison operands to slots before the opcode
        // is chosen.
        StackSlot location = getSlotFor(jump.from);
        StackSlot cmpLeft = getSlotFor(jump.operand);
        StackSlot cmpRight = getSlotFor(jump.otherOperand);

        int opcode;

        byte type = jump.kind;
        boolean switched = false;
        // Only kind 3 sets the switched flag, which is passed through to the node unchanged. The
        // other kinds pair up as 4 and 8, 5 and 9, 6 and 10, and 7 and 11.
        switch (type) {
        case 3:
            opcode = 196;
            switched = true;
            break;
        case 4:
        case 8:
            opcode = 154;
            break;
        case 5:
        case 9:
            opcode = 155;
            break;
        case 6:
        case 10:
            opcode = 156;
            break;
        case 7:
        case 11:
            opcode = 158;
            break;
        default:
            throw new CompilerError().withCode(12);
        }

        // The compact form for opcode 156 needs the left comparison slot at index -1. The compact
        // form for kind 3 below needs it at index -2 instead. Both also need the location and
        // right slots within -8..7.
        if (opcode == 156 && features.supports(157) && cmpLeft.index == -1 && fitsSignedImm4(location.index)
            && fitsSignedImm4(cmpRight.index)) {
            opcode = 157;
        }
        if (opcode == 196 && features.supports(195) && cmpLeft.index == -2 && fitsSignedImm4(location.index)
            && fitsSignedImm4(cmpRight.index)) {
            opcode = 195;
        }

        // The node takes the comparison slots first and the location last, which differs from the
        // order in which they were resolved above.
        QuadOperandNode node = new QuadOperandNode(opcode, cmpLeft, cmpRight, location, switched);
        node.line = jump.index;
        // No IR operand is attached to this point, unlike the jumps above.
        recordPoint(node);
    }

    /**
     * Builds an unconditional transfer to another block, linked both ways so it can be patched
     * later. The opcode depends only on direction and on which features the target supports.
     */
    @Override
    public NodeLink createLinkFor(Value dest) {
        int opcode;
        // A target block whose order index is not greater than the current block's is treated as a
        // backward transfer. This includes a jump to the current block itself.
        if (dest.target.orderIndex <= currentBlock.orderIndex) {
            if (features.supports(205)) {
                opcode = 205;
            } else {
                opcode = 204;
            }
        } else {
            if (features.supports(39)) {
                opcode = 39;
            } else {
                opcode = 40;
            }
        }
        // The node and the link refer to each other. linkPoint performs the same assignment for a
        // point created elsewhere.
        DistanceNode node = new DistanceNode(opcode);
        NodeLink link1 = new NodeLink(node);
        node.context = link1;
        node.line = dest.index;
        return link1;
    }

    /**
     * Emits opcode 146 with the left operand's slot and the compared class. The right operand is
     * not part of the node.
     */
    @Override
    public void visitCompare(Compare node) {
        StackSlot left = getSlotFor(node.left);
        SingleTypedOperandNode opc = new SingleTypedOperandNode(146, left, node.runtimeClass);
        opc.line = node.index;
        recordPoint(opc);
    }

    /**
     * Builds, without recording, a branch that tests one slot against zero. Each comparison kind
     * has a forward and a backward opcode, and direction is decided by block order as in
     * createLinkFor.
     */
    @Override
    public ExecPoint createZeroBranch(Range range) {
        // Example: a branch from a block with order index 7 to one with order index 4 is reverse,
        // so kind 15 takes opcode 227 instead of 44.
        boolean reverse = range.target.orderIndex <= currentBlock.orderIndex;
        WideBranchNode prep;
        short opcode;
        switch (range.kind) {
        case 15:
            opcode = (reverse) ? (short) 227 : (short) 44;
            break;
        case 16:
            opcode = (reverse) ? (short) 228 : (short) 45;
            break;
        case 17:
            opcode = (reverse) ? (short) 224 : (short) 41;
            break;
        case 18:
            opcode = (reverse) ? (short) 225 : (short) 42;
            break;
        case 14:
            opcode = (reverse) ? (short) 229 : (short) 46;
            break;
        case 13:
            opcode = (reverse) ? (short) 226 : (short) 43;
            break;
        default:
            throw new CompilerError().withCode(12);
        }
        Operand operand = range.low;
        StackSlot lv = getSlotFor(operand);
        // The comparison value is fixed at 0 and the constant flag is false, in contrast with
        // createConstantBranch.
        prep = new WideBranchNode(opcode, lv, 0L, false);

        return prep;
    }

    /**
     * Builds a branch comparing a slot with a constant upper operand. Only forward targets are
     * accepted, and only kinds 15 through 18.
     */
    @Override
    public ExecPoint createConstantBranch(Range range) {
        // No backward opcode exists for this form, so a target at or before the current block is
        // error 12.
        if (range.target.orderIndex <= currentBlock.orderIndex) {
            throw new CompilerError().withCode(12);
        }
        // The high side of the range is expected to be a Constant, and its raw value is embedded
        // in the node.
        Constant value = (Constant) range.high;
        int opcode;
        switch (range.kind) {
        case 15:
            opcode = 50;
            break;
        case 16:
            opcode = 49;
            break;
        case 17:
            opcode = 47;
            break;
        case 18:
            opcode = 48;
            break;
        default:
            throw new CompilerError().withCode(12);
        }
        Operand operand = range.low;
        StackSlot lv = getSlotFor(operand);
        // The true flag marks the embedded value as a real constant, unlike the zero branches.
        return new WideBranchNode(opcode, lv, value.value, true);
    }

    /**
     * Builds a branch that tests a slot against null. Kind 17 selects one pair of opcodes, and
     * every other kind selects the second pair.
     */
    @Override
    public ExecPoint createNullBranch(Range range) {
        Operand operand = range.low;
        StackSlot lv = getSlotFor(operand);
        boolean backward = range.target.orderIndex <= currentBlock.orderIndex;
        short opcode;
        if (range.kind == 17) {
            opcode = (backward) ? (short) 238 : (short) 59;
        } else {
            opcode = (backward) ? (short) 239 : (short) 60;
        }
        // Only the forward opcodes 59 and 60 have a compact variant, used when the slot index is
        // -1. Backward branches keep 238 or 239 whatever the slot.
        if (lv.index == -1) {
            if (opcode == 59) {
                opcode = 61;
            } else if (opcode == 60) {
                opcode = 62;
            }
        }
        return new WideBranchNode(opcode, lv, 0L, false);
    }

    /**
     * Builds a branch comparing two slots by reference. Kind 17 selects one opcode family and
     * every other kind the other. A backward target always uses the uncompressed backward opcode.
     */
    @Override
    public ExecPoint createReferenceBranch(Range range) {
        boolean reverse = range.target.orderIndex <= currentBlock.orderIndex;
        StackSlot allocator = getSlotFor(range.low);
        StackSlot base = getSlotFor(range.high);
        // Example: slot indices 3 and -7 both fit in -8..7, so a forward kind-17 branch uses
        // opcode 161 with compressed set. An index of 9 would give opcode 160.
        boolean useSmall = fitsSignedImm4(allocator.index) && fitsSignedImm4(base.index);
        boolean compressed = false;
        int opcode;
        if (range.kind == 17) {
            if (reverse) {
                opcode = 236;
            } else if (!useSmall) {
                opcode = 160;
            } else {
                opcode = 161;
                compressed = true;
            }
        } else {
            if (reverse) {
                opcode = 237;
            } else if (!useSmall) {
                opcode = 162;
            } else {
                opcode = 163;
                compressed = true;
            }
        }
        return new ShortJumpNode(opcode, allocator, base, compressed);
    }

    /**
     * Builds a branch comparing two slot values. Kinds 14 and 16 are first rewritten as kinds 13
     * and 15 with their operands exchanged.
     */
    @Override
    public ExecPoint createCompareBranch(Range range) {
        // The recursive call receives kind 13 or 15, which this test does not match, so it
        // recurses at most once.
        if (range.kind == 14 || range.kind == 16) {
            // a > b is b < a, a >= b is b <= a
            Range swapped = new Range(range.kind - 1, range.high, range.low, range.index);
            // The new Range is given the original target because the direction test below reads
            // the target's order index.
            swapped.setTarget(range.target);
            return createCompareBranch(swapped);
        }
        // Direction and slot size are read only after any swap, so they reflect the rewritten
        // operand order.
        boolean reverse = range.target.orderIndex <= currentBlock.orderIndex;
        StackSlot ret_len = getSlotFor(range.low);
        StackSlot ret_base = getSlotFor(range.high);
        boolean useSmall = fitsSignedImm4(ret_len.index) && fitsSignedImm4(ret_base.index);
        boolean compressed = false;
        short opcode;
        // Kinds 13 and 15 have compressed forms in both directions. Kinds 17 and 18 use a single
        // uncompressed backward opcode and have a compressed form only when forward.
        switch (range.kind) {
        case 13:
            if (!useSmall) {
                opcode = (reverse) ? (short) 232 : (short) 55;
            } else {
                opcode = (reverse) ? (short) 233 : (short) 56;
                compressed = true;
            }
            break;
        case 15:
            if (!useSmall) {
                opcode = (reverse) ? (short) 234 : (short) 57;
            } else {
                opcode = (reverse) ? (short) 235 : (short) 58;
                compressed = true;
            }
            break;
        case 17:
            if (reverse) {
                opcode = 230;
            } else if (!useSmall) {
                opcode = 51;
            } else {
                opcode = 52;
                compressed = true;
            }
            break;

        case 18:
            if (reverse) {
                opcode = 231;
            } else if (!useSmall) {
                opcode = 53;
            } else {
                opcode = 54;
                compressed = true;
            }
            break;
        default:
            throw new CompilerError().withCode(12);
        }
        // The compressed flag is true only when a compact opcode was chosen above.
        return new ShortJumpNode(opcode, ret_len, ret_base, compressed);
    }

    /**
     * Emits a load of an instance field into a slot. The opcode depends on the field kind, on
     * whether the object is the method's range operand, and on the field slot's size. Three forms
     * exist: wide, compact and normal.
     */
    @Override
    public void visitAllocate(Allocate op) {
        FieldInfo field = op.fieldInfo;
        Location store = op.location;
        Operand load = op.operand;
        StackSlot dest = getSlotFor(store);
        int location = dest.index;
        int value = field.slot;
        // The wide form is used only in debug mode and only for a field slot above 255. Example:
        // slot 300 with debug on is wide, while the same slot with debug off is not.
        boolean large = debugEnabled && value > 255;
        boolean compressed = false;
        // The compact form is considered only when the method has a range operand, the loaded
        // object equals it, and the destination index fits in -8..7.
        if (currentMethod.range != null) {
            compressed = load.equals(currentMethod.range) && fitsSignedImm4(location);
        }

        int opcode;
        switch (Descriptors.kindOf(field.descriptor)) {
        case 3:
            if (compressed) {
                // The field slot is scaled before the nibble test. For example, slot 12 shifted by
                // 2 is 3, which fits, but slot 64 shifted by 2 is 16, which does not.
                compressed = fitsNibble(value >> 2);
            }
            // Wide takes precedence over compact. The compressed flag is still passed to the node
            // as computed, even when the wide opcode wins.
            opcode = (large) ? 200 : (compressed) ? 201 : 199;
            break;
        case 4:
        case 8:
            if (compressed) {
                // Kinds 4 and 8 test the unscaled slot, so only slots 0..15 qualify for the
                // compact form.
                compressed = fitsNibble(value);
            }
            opcode = (large) ? 240 : (compressed) ? 164 : 169;
            break;
        case 5:
            if (compressed) {
                compressed = fitsNibble(value >> 1);
            }
            opcode = (large) ? 242 : (compressed) ? 166 : 171;
            break;
        case 6:
        case 10:
            if (compressed) {
                compressed = fitsNibble(value >> 2);
            }
            opcode = (large) ? 243 : (compressed) ? 167 : 172;
            break;
        case 7:
        case 11:
            if (compressed) {
                compressed = fitsNibble(value >> 2);
            }
            opcode = (large) ? 244 : (compressed) ? 168 : 174;
            break;
        case 9:
            if (compressed) {
                compressed = fitsNibble(value >> 1);
            }
            opcode = (large) ? 241 : (compressed) ? 165 : 170;
            break;

        default:
            throw new CompilerError().withCode(12);
        }

        // Opcode 172 is only reached by kinds 6 and 10 in neither wide nor compact form. For a
        // field at slot 4, with both the object and destination indices in -8..7, it is replaced
        // by 173.
        if (opcode == 172 && value == 4 && fitsSignedImm4(getSlotFor(load).index) && fitsSignedImm4(dest.index)) {
            opcode = 173;
        }

        // The object slot is resolved again here rather than reused from the check above.
        FieldLoadNode node = new FieldLoadNode(opcode, dest, getSlotFor(load), field, compressed, large);
        node.line = op.index;
        recordPointWithConstant(node, store);
    }

    /**
     * Emits a static field load into a slot. The opcode comes only from the field kind.
     */
    @Override
    public void visitMove(Move op) {
        Location dest = op.target;
        FieldInfo field = op.field;
        boolean compressed = false;

        int opcode;
        switch (Descriptors.kindOf(field.descriptor)) {
        // Kind 3 is the only case that marks the node compressed. Every other kind leaves the flag
        // false.
        case 3:
            opcode = 198;
            compressed = true;
            break;

        case 4:
        case 8:
            opcode = 120;
            break;
        case 5:
            opcode = 122;
            break;
        case 6:
        case 10:
            opcode = 123;
            break;
        case 7:
        case 11:
            opcode = 124;
            break;
        case 9:
            opcode = 121;
            break;

        default:
            throw new CompilerError().withCode(12);
        }

        StaticAccessNode node = new StaticAccessNode(opcode, getSlotFor(dest), field, compressed);
        node.line = op.index;
        recordPointWithConstant(node, dest);
    }

    /**
     * Emits a store of a value slot into an instance field. Wide, compact and normal forms are
     * chosen in the same way as in visitAllocate.
     */
    @Override
    public void visitStore(Store op) {
        FieldInfo field = op.field;
        Operand dest = op.object;
        // The compact test reads the index of the stored value's slot, not the object's slot.
        StackSlot index = getSlotFor(op.value);
        int location = index.index;
        int value = field.slot;
        boolean large = debugEnabled && value > 255;
        boolean compressed = false;
        // The compact form needs the target object to equal the method's range operand.
        if (currentMethod.range != null) {
            compressed = dest.equals(currentMethod.range) && fitsSignedImm4(location);
        }

        int opcode;
        switch (Descriptors.kindOf(field.descriptor)) {
        case 3:
            if (compressed) {
                compressed = fitsNibble(value >> 2);
            }
            // Example: a kind-3 field at slot 8 in compact mode gives 8 shifted by 2 = 2, which
            // fits, so opcode 192 is used. In debug mode a slot of 256 gives opcode 194 instead.
            opcode = (large) ? 194 : (compressed) ? 192 : 193;
            break;
        case 4:
        case 8:
            if (compressed) {
                compressed = fitsNibble(value);
            }
            opcode = (large) ? 245 : (compressed) ? 175 : 179;
            break;
        case 5:
        // Kinds 5 and 9 share one store opcode family here, and both scale the slot by 1 before
        // the nibble test.
        case 9:
            if (compressed) {
                compressed = fitsNibble(value >> 1);
            }
            opcode = (large) ? 246 : (compressed) ? 176 : 180;
            break;
        case 6:
        case 10:
            if (compressed) {
                compressed = fitsNibble(value >> 2);
            }
            opcode = (large) ? 247 : (compressed) ? 177 : 181;
            break;
        case 7:
        case 11:
            if (compressed) {
                compressed = fitsNibble(value >> 2);
            }
            opcode = (large) ? 248 : (compressed) ? 178 : 182;
            break;

        default:
            throw new CompilerError().withCode(12);
        }

        RangeCheckNode node = new RangeCheckNode(opcode, index, getSlotFor(dest), field, compressed, large);
        node.line = op.index;
        recordPoint(node);
    }

    /**
     * Emits a static field store from a slot. As in visitMove, only kind 3 is marked compressed.
     */
    @Override
    public void visitLookup(Lookup op) {
        Operand dest = op.operand;
        FieldInfo field = op.fieldInfo;
        boolean compressed = false;

        int opcode;
        switch (Descriptors.kindOf(field.descriptor)) {
        case 3:
            compressed = true;
            opcode = 191;
            break;

        case 4:
        case 8:
            opcode = 129;
            break;

        case 5:
        case 9:
            opcode = 130;
            break;

        case 6:
        case 10:
            opcode = 131;
            break;

        case 7:
        case 11:
            opcode = 132;
            break;

        default:
            throw new CompilerError().withCode(12);
        }

        StaticAccessNode node = new StaticAccessNode(opcode, getSlotFor(dest), field, compressed);
        node.line = op.index;
        recordPoint(node);
    }

    /**
     * Emits opcode 147 with the result slot, the receiver's slot and the runtime class, tied to
     * the result location.
     */
    @Override
    public void visitInvoke(Invoke invoke) {
        TypedOperandNode node = new TypedOperandNode(147, getSlotFor(invoke.location), getSlotFor(invoke.receiver), invoke.runtimeClass);
        node.line = invoke.index;
        recordPointWithConstant(node, invoke.location);
    }

    /**
     * Tries the special call forms in a fixed order: fixed runtime methods, the conversion method,
     * stack-map intrinsics, then stub calls. It returns true once one of them has been recorded,
     * and false when none applied and nothing was emitted.
     */
    @Override
    public boolean emitBuiltinCall(Return call, boolean receiverInPlace, int[] offsets) {
        // handle specialized opcodes, as opposed to specialized types
        Method method = call.method;
        char[] methodOwner = method.owner.name;
        char[] lookup = method.name;
        char[] signature = method.descriptor;
        ConstantPool cp = context.getConstantPool();

        // Owner, name and descriptor are compared with ==, which in Java matches only the
        // identical array instance. The method's arrays must therefore be the very ones held by
        // the constant pool for a match to occur.
        if (methodOwner == cp.runtimeClassName) {
            if (lookup == cp.newObjectName && signature == cp.noArgDescriptor) {
                recordPoint(new IntValueNode(187, call.index));
                return true;
            }
            if (lookup == cp.voidCallName && signature == cp.noArgDescriptor) {
                recordPoint(new ConstValueNode(143, call.index));
                return true;
            }
            if (lookup == cp.otherVoidCallName && signature == cp.noArgDescriptor) {
                recordPoint(new ConstValueNode(142, call.index));
                return true;
            }
            if (lookup == cp.receiverCallName && signature == cp.longArgDescriptor) {
                // The argument slot of type 11 is taken two positions below offsets[0], which
                // positions it just before the first offset.
                StackSlot arg = obtainOperand((byte) 11, offsets[0] - 2);
                recordPoint(new LoadIndexNode(188, arg, call.index));
                return true;
            }
        }

        // Only when the receiver is already in place is the call's location copied into the type-3
        // argument slot first. The binary node then joins that slot with the type-11 slot below
        // offsets[0].
        if (methodOwner == cp.conversionClassName && lookup == cp.conversionMethodName && signature == cp.longArgDescriptor) {
            StackSlot a = obtainOperand((byte) 3, offsets[1]);
            StackSlot b = obtainOperand((byte) 11, offsets[0] - 2);
            // markLastPoint ties the copy just recorded to the call node.
            if (receiverInPlace) {
                emitBinary(a, getSlotFor(call.location), call.location);
                markLastPoint(call);
            }
            recordPoint(new BinaryOperandNode(189, a, b));
            return true;
        }

        // An intrinsic gets a value argument slot only if the method counts slots, and a reference
        // argument slot only if it counts references. Either slot may stay null.
        if (stackMap.intrinsics.contains(method)) {
            StackSlot a0 = null;
            if (method.countSlots(context) > 0) {
                a0 = obtainOperand((byte) 10, offsets[0] - 1);
            }

            StackSlot a1 = null;
            if (method.countRefs(context) > 0) {
                a1 = obtainOperand((byte) 3, offsets[1]);
            }

            StackSlot ret = null; // return slot
            // Switch cases match by value, so kind 12 reaches its own case even though it comes
            // after default. Kinds 7 and 11 reserve an extra type-11 slot and then fall into
            // default, which returns through a0.
            switch (method.returnKind) {
            case 3:
                // For return kind 3 the result comes back through the reference argument slot,
                // which is null when the method has no reference arguments.
                ret = a1;
                break;
            case 7:
            case 11:
                obtainOperand((byte) 11, offsets[0] - 2);
                // fall-through
            default:
                ret = a0;
                break;
            case 12:
                ret = null;
                break;
            }

            InvokeSiteNode osr = new InvokeSiteNode(141, method, a0, a1, ret);
            osr.line = call.index;
            recordPoint(osr);
            return true;
        }

        // A stub call optionally copies the receiver into its argument slot. It then records
        // opcode 19 with 0 in the type-10 slot just after the reserved area, followed by a no-op
        // node 252.
        if (getCompiler().isStubCall(method)) {
            StackSlot arg = obtainOperand((byte) 3, offsets[1]);
            if (receiverInPlace) {
                emitBinary(arg, getSlotFor(call.location), call.location);
                markLastPoint(call);
            }
            recordPoint(new ComparisonNode(19, new StackSlot((byte) 10, ArmAbi.reservedSlots()), 0L));
            recordPoint(new NopNode(252));
            return true;
        }

        // None of the special forms matched, so the caller is left to emit an ordinary call.
        return false;
    }

    /**
     * @return Returns the compiler.
     */
    private CompilationContext getCompiler() {
        // context is stored as the general type and is cast to CompilationContext for the
        // compiler-specific queries.
        return (CompilationContext) context;
    }

    /**
     * Emits a direct call to a resolved method body. When resolution yields null, an in-place
     * receiver call emits nothing, and otherwise the loader's placeholder missing method is
     * called.
     */
    @Override
    public void emitSpecialCall(Return call, int[] offsets, StackSlot[][] types, boolean receiverInPlace) {
        Method method = resolveMethodBody(call.method);
        if (method == null) {
            if (receiverInPlace) {
                return;
            }
            method = ClassLoader.missingMethod;
        }

        ConstantRefNode callNode;
        int opcode;
        // The short forms 214 and 219 are used only when both offset arrays start at zero. Every
        // other case uses the general opcode 213.
        if (offsets[0] == 0 && offsets[1] == 0) {
            opcode = (receiverInPlace) ? 219 : 214;
        } else {
            opcode = 213;
        }

        callNode = new ConstantRefNode(opcode, types[0], types[1], offsets[0], offsets[1], method);
        callNode.line = call.index;
        recordPoint(callNode);
    }

    /**
     * Emits a dispatched call through the method's table slot, or a direct call when the method
     * reports a known target.
     */
    @Override
    public void emitVirtualCall(Return call, int[] offsets, StackSlot[][] types, boolean receiverInPlace) {
        Method method = call.method;
        Method target = method.getTarget();
        // A known target replaces call.method in the IR node itself before the direct call is
        // emitted, so later readers of the call see the target.
        if (target != null) {
            call.method = target;
            emitSpecialCall(call, offsets, types, receiverInPlace);
            return;
        }

        int opcode = 210;
        int itable = method.slot;

        // Methods owned by voidOpType always use opcode 212, regardless of offsets or slot number.
        if (method.owner == voidOpType) {
            opcode = 212;
        } else if (offsets[0] == 0 && offsets[1] == 0 && itable < 256) {
            opcode = (receiverInPlace) ? 218 : 211;
        }
        // Unless the call is a tail call or already uses opcode 218, an in-place receiver is first
        // copied into its type-3 argument slot.
        if (receiverInPlace && !call.tail && opcode != 218) {
            emitBinary(obtainOperand((byte) 3, offsets[1]), getSlotFor(call.location), null);
            markLastPoint(call);
        }

        SizedMultiOperandNode callnode = new SizedMultiOperandNode(opcode, types[0], types[1], offsets[0],
            offsets[1], itable);
        callnode.line = call.index;
        recordPoint(callnode);
    }

    /**
     * Emits a call to a static method. It picks between a redirected call, a skinny call built by
     * the skinny call factory, and the short or general direct call forms.
     */
    @Override
    public void emitStaticCall(Return call, int[] offsets, StackSlot[][] types) {
        int opcode;
        ExecPoint statCallNode;
        Method method = call.method;
        // Calls whose name is the pool's sourceChars array, compared by identity, have their
        // offsets replaced with the current method's negated parameter size and its out size. This
        // change is made in the caller's array.
        if (method.name == context.getConstantPool().sourceChars) {
            offsets[0] = -getParamSize(currentMethod);
            offsets[1] = getOutSize(currentMethod);
        }
        // A call to the redirect target, matched by identity on owner, name and descriptor, skips
        // resolution and uses opcode 215.
        if ((method.owner == refOpType) && (method.name == redirectedName) && (method.descriptor == redirectedDescriptor)) {
            opcode = 215;
        } else {
            method = resolveMethodBody(method);
            if (method == null) {
                // An unresolvable callee produces no instruction at all.
                return;
            }
            // re-read method attributes
            method = call.method;

            // if the method is eligible to be skinny, the skinnyPatcher
            // will tell us to choose this regime.
            if (method.isLeaf() && !method.hasHandlers() && !stackMap.isExcluded(method)
                && !stackMap.skinnyPatcher.isPatched(method) && ((CompilationContext) context).isSkinnyEnabled()) {

                // The skinny form is chosen only when the method is a leaf, has no exception
                // handlers, is not excluded by the stack map, has not already been patched, and
                // skinny mode is enabled.
                opcode = 209;
            } else if (offsets[0] == 0 && offsets[1] == 0) {
                opcode = 216;
            } else {
                opcode = 215;
            }
        }

        if (opcode == 209) {
            // The skinny call starts at position 0, 0, and the factory receives the patcher so the
            // call can be patched later.
            SkinnyPosition loc = new SkinnyPosition(0, 0);
            statCallNode = SkinnyCallFactory.create(stackMap.skinnyPatcher, method, loc, types[0], types[1], offsets[0], offsets[1]);
        } else {
            statCallNode = new ConstantRefNode(opcode, types[0], types[1], offsets[0], offsets[1], method);
        }
        statCallNode.line = call.index;
        recordPoint(statCallNode);
    }

    /**
     * Emits a native call identified by the owner's native id and the method's table slot.
     */
    @Override
    public void emitNativeCall(Return call, int[] offsets, StackSlot[][] types) {
        Method method = call.method;
        RuntimeClass gd = method.owner;
        // A native id of -1 means the owner has no native binding, which is reported as error 12.
        if (gd.nativeId == -1) {
            throw new CompilerError().withCode(12);
        }
        // The id is narrowed to a 16-bit char. For example, 70000 becomes 4464, and because that
        // no longer equals the id, warning 156 is reported while emission continues with the
        // narrowed value.
        char node_offset = (char) gd.nativeId;
        if (node_offset != gd.nativeId) {
            new WarningReporter().report(context, 156, method.owner);
        }

        NativeCallNode node = new NativeCallNode(217, types[0], types[1], offsets[0], offsets[1], node_offset, method.slot);
        node.line = call.index;
        recordPoint(node);
    }

    /**
     * Builds, without recording, the switch dispatch node wrapped in a link that can be patched
     * later.
     */
    @Override
    public SwitchLink createSwitchLink(Callable array, boolean table) {
        SingleOperandNode dest;
        // In table mode the IR node is treated as Bounds and supplies a position and length.
        // Otherwise it is treated as Call and supplies its slots and index.
        if (table) {
            Bounds codeOp = (Bounds) array;
            StackSlot args = getSlotFor(array.operand);
            dest = new SizedOperandNode(37, args, codeOp.position, codeOp.length);
        } else {
            Call codeOp = (Call) array;
            StackSlot base = getSlotFor(array.operand);
            dest = new TableSwitchNode(38, base, codeOp.slots, codeOp.index);
        }

        // The node and the link point at each other, in the same way as in createLinkFor.
        SwitchLink link = new SwitchLink(dest);
        dest.context = link;
        return link;
    }

    /**
     * Emits one of four check opcodes. They are chosen by whether the checked operand is the
     * method's range operand and by whether the check is negated.
     */
    @Override
    public void visitCheck(Check code) {
        Operand obj = code.operand;

        boolean direct = false;
        // Without a range operand the direct forms 185 and 186 are never chosen.
        if (currentMethod.range != null) {
            direct = obj.equals(currentMethod.range);
        }
        int opcode;
        if (direct) {
            opcode = (code.negated) ? 185 : 186;
        } else {
            opcode = (code.negated) ? 183 : 184;
        }

        UnaryNode node = new UnaryNode(opcode, getSlotFor(obj));
        node.line = code.index;
        recordPoint(node);
    }

    /**
     * Emits an operation on a stack location that refers to a type, together with the constant
     * index of that type.
     */
    @Override
    public void visitArithmetic(Arithmetic code) {
        // The result slot is resolved first because its index decides between opcodes 133 and 134.
        StackSlot location = getSlotFor(code.result);
        int opcode;
        // intOpType takes precedence over the slot test. A result at index -1 gives 134, and any
        // other index gives 133.
        if (code.runtimeClass == intOpType) {
            opcode = 135;
        } else if (location.index == -1) {
            opcode = 134;
        } else {
            opcode = 133;
        }

        // The type's constant index is looked up in the current method's pool and carried in the
        // node.
        int constant = lookupConstIndex(code.runtimeClass);
        TypedIndexedNode node = new TypedIndexedNode(opcode, location, code.runtimeClass, constant);
        node.line = code.index;
        recordPointWithConstant(node, code.result);
    }

    /**
     * Resolves a class to its index in the constant table, relative to the pool set by
     * visitMethod.
     */
    private int lookupConstIndex(RuntimeClass op) {
        return ((CompilationContext) context).constantTable.indexOf(pool, op, context.getConstantPool().symbols);
    }

    /**
     * Emits an access whose opcode depends on the element type of an array class, together with
     * the constant index of that class.
     */
    @Override
    public void visitLoad(Load code) {
        int opcode;
        // A class that is not an ArrayClassRef is treated as kind 3, so it uses opcode 138.
        byte type = code.runtimeClass instanceof ArrayClassRef ? (byte) ((ArrayClassRef) code.runtimeClass).kind : 3;
        switch (type) {
        // Kinds 3, 6 and 10 share opcode 138. The other kinds pair up as 4 and 8, 5 and 9, and 7
        // and 11.
        case 3:
        case 6:
        case 10:
            opcode = 138;
            break;

        case 4:
        case 8:
            opcode = 136;
            break;

        case 5:
        case 9:
            opcode = 137;
            break;

        case 7:
        case 11:
            opcode = 139;
            break;

        default:
            throw new CompilerError().withCode(12);
        }

        int constant = lookupConstIndex(code.runtimeClass);
        ArrayElementNode node = new ArrayElementNode(opcode, getSlotFor(code.location), getSlotFor(code.operand),
            code.runtimeClass, constant);
        node.line = code.index;
        recordPointWithConstant(node, code.location);
    }

    /**
     * Emits a table operation with its argument slots and the constant index of its type.
     */
    @Override
    public void visitTable(Table code) {
        // assignSlots fills both arrays from the IR node. Only the first slot array becomes the
        // node's arguments.
        StackSlot[][] types = new StackSlot[2][];
        int[] deltas = new int[2];
        assignSlots(code, deltas, types);

        StackSlot stack = getSlotFor(code.location);
        StackSlot[] args = types[0];
        // The IR node's index is passed as the table value and is also used as the line.
        int itable = code.index;
        int constant = lookupConstIndex(code.runtimeClass);
        InvokeNode node = new InvokeNode(140, stack, args, itable, code.runtimeClass, constant);
        node.line = code.index;
        recordPointWithConstant(node, code.location);
    }

    /**
     * Emits a binary arithmetic operation. A constant of 1 or -1 added to the same int slot uses a
     * dedicated increment opcode.
     */
    @Override
    public void emitAdd(Branch code) {
        // Emits an addition. It uses an increment-style form for an int slot updated in place, an
        // immediate form for a constant operand, and a three-slot form otherwise.
        Operand left = code.left;
        Operand right = code.right;
        Location dest = code.location;
        StackSlot source = getSlotFor(left);
        StackSlot result = getSlotFor(dest);

        // The in-place test compares StackSlot objects with ==, so it needs getSlotFor to return
        // the same object for the source and the destination.
        if (right.isConstant() && dest.type == 10
            && source == result) {
            Constant value = (Constant) right;
            // Only a kind-8 constant uses the in-place opcodes. For example, x = x + 1 gives 70, x
            // = x - 1 as an added -1 gives 71, and x = x + 5 gives 69. Constants of other kinds
            // fall through to the general paths.
            if (value.getType() == 8) {
                if (value.value == -1L) {
                    recordPointWithConstant(new ComparisonNode(71, result, -1L), dest);
                } else if (value.value == 1L) {
                    recordPointWithConstant(new ComparisonNode(70, result, 1L), dest);
                } else {
                    recordPointWithConstant(new ComparisonNode(69, result, value.value), dest);
                }
                return;
            }
        }

        // Any constant addend that was not handled above uses opcode 73 regardless of the slot
        // type.
        if (right.isConstant()) {
            Constant value = (Constant) right;
            recordPointWithConstant(new LongCompareNode(73, result, source, value.value), dest);
        } else {
            int opc;
            // The three-slot form accepts only destination types 10, 11, 6 and 7. Any other type
            // is error 12.
            switch (dest.type) {
            case 10:
                opc = 72;
                break;
            case 11:
                opc = 74;
                break;
            case 6:
                opc = 75;
                break;
            case 7:
                opc = 76;
                break;

            default:
                throw new CompilerError().withCode(12);
            }
            recordPointWithConstant(new TripleOperandNode(opc, result, source, getSlotFor(right)), dest);
        }
    }

    /**
     * Emits a unary operation when there is no right operand, a binary operation otherwise.
     */
    @Override
    public void emitSubtract(Branch instr) {
        Operand left = instr.left;
        Operand right = instr.right;
        Location dest = instr.location;
        int opcode;

        // A missing right operand makes this a one-operand operation on the left value, with an
        // opcode per destination type.
        if (right == null) {
            switch (dest.type) {
            case 10:
                opcode = 95;
                break;
            case 11:
                opcode = 96;
                break;
            case 6:
                opcode = 97;
                break;
            case 7:
                opcode = 98;
                break;

            default:
                throw new CompilerError().withCode(12);
            }

            recordPointWithConstant(new BinaryOperandNode(opcode, getSlotFor(dest), getSlotFor(left)), dest);
            return;
        }

        // A constant on the left cannot be subtracted from, so it is rejected. A constant right
        // operand still goes through getSlotFor.
        if (left.isConstant()) {
            throw new CompilerError().withCode(12);
        }

        switch (dest.type) {
        case 10:
            opcode = 77;
            break;
        case 11:
            opcode = 78;
            break;
        case 6:
            opcode = 79;
            break;
        case 7:
            opcode = 80;
            break;

        default:
            throw new CompilerError().withCode(12);
        }
        recordPointWithConstant(new TripleOperandNode(opcode, getSlotFor(dest), getSlotFor(left), getSlotFor(right)), dest);
    }

    /**
     * Emits a multiplication. A constant factor is allowed only for type-10 destinations and uses
     * opcode 82. Otherwise a three-slot opcode is chosen by destination type.
     */
    @Override
    public void emitMultiply(Branch instr) {
        Operand left = instr.left;
        Operand right = instr.right;
        Location dest = instr.location;

        if (right.isConstant()) {
            Constant value = (Constant) right;
            if (dest.type != 10) {
                throw new CompilerError().withCode(12);
            }
            recordPointWithConstant(new LongCompareNode(82, getSlotFor(dest), getSlotFor(left), value.value),
                dest);
        } else {
            int opcode;
            switch (dest.type) {
            case 10:
                opcode = 81;
                break;
            case 11:
                opcode = 83;
                break;
            case 6:
                opcode = 84;
                break;
            case 7:
                opcode = 85;
                break;
            default:
                throw new CompilerError().withCode(12);
            }
            recordPointWithConstant(new TripleOperandNode(opcode, getSlotFor(dest), getSlotFor(left), getSlotFor(right)), dest);
        }
    }

    /**
     * Emits a division when the condition is 4, and the related operation from opcodes 91..94 for
     * any other condition.
     */
    @Override
    public void emitDivide(Branch instr) {
        Operand left = instr.left;
        Operand right = instr.right;
        Location dest = instr.location;

        boolean divide = instr.condition == 4;

        if (right.isConstant()) {
            Constant value = (Constant) right;
            // A constant divisor is accepted when the destination is type 10 or the operation is a
            // division. Both cases use opcode 87, whatever the condition.
            if (dest.type != 10 && !divide) {
                throw new CompilerError().withCode(12);
            }
            recordPointWithConstant(new LongCompareNode(87, getSlotFor(dest), getSlotFor(left), value.value),
                dest);
        } else {
            int opcode;
            switch (dest.type) {
            case 10:
                // Example: a type-11 destination gives 88 for a division and 92 otherwise.
                opcode = (divide) ? 86 : 91;
                break;
            case 11:
                opcode = (divide) ? 88 : 92;
                break;
            case 6:
                opcode = (divide) ? 89 : 93;
                break;
            case 7:
                opcode = (divide) ? 90 : 94;
                break;
            default:
                throw new CompilerError().withCode(12);
            }
            recordPointWithConstant(new TripleOperandNode(opcode, getSlotFor(dest), getSlotFor(left), getSlotFor(right)), dest);
        }
    }

    /**
     * Emits a shift operation. A constant shift distance is masked to its five low bits, six for a long.
     */
    @Override
    public void emitShift(Branch branchOp) {
        // Emits a shift. A constant shift amount is masked and embedded, while a slot amount uses
        // a three-slot opcode chosen by condition and by whether the destination is type 10.
        Operand left = branchOp.left;
        Operand right = branchOp.right;
        Location dest = branchOp.location;
        int type = branchOp.condition;
        boolean isInt = branchOp.location.type == 10;

        // The value being shifted must be in a slot, so a constant left operand is error 12.
        if (left.isConstant()) {
            throw new CompilerError().withCode(12);
        }

        if (right.isConstant()) {
            Constant constant = (Constant) right;
            int opcode;
            // Only conditions 6 and 7 have constant forms. Condition 8 with a constant amount is
            // error 12.
            switch (type) {
            case 6:
                opcode = 100;
                break;
            case 7:
                opcode = 103;
                break;
            default:
                throw new CompilerError().withCode(12);
            }
            // Example: an amount of 33 into a type-10 destination is masked to 1, and 65 into a
            // type-11 destination is masked to 1 as well.
            long distance = constant.value & (dest.type == 11 ? 0x3FL : 0x1FL);
            recordPointWithConstant(new LongCompareNode(opcode, getSlotFor(dest), getSlotFor(left), distance),
                dest);
        } else {
            int opcode;
            switch (type) {
            case 6:
                opcode = (isInt) ? 99 : 101;
                break;
            case 7:
                opcode = (isInt) ? 102 : 104;
                break;
            case 8:
                opcode = (isInt) ? 105 : 106;
                break;

            default:
                throw new CompilerError().withCode(12);
            }
            recordPointWithConstant(new TripleOperandNode(opcode, getSlotFor(dest), getSlotFor(left), getSlotFor(right)), dest);
        }
    }

    /**
     * Emits a bitwise operation. A constant operand is accepted only for condition 9 on a type-10
     * destination. Conditions 9, 10 and 11 have three-slot forms for both widths.
     */
    @Override
    public void emitBitwise(Branch instr) {
        Operand left = instr.left;
        Operand right = instr.right;
        Location dest = instr.location;
        int type = instr.condition;
        boolean isInt = instr.location.type == 10;

        if (right.isConstant()) {
            Constant constant = (Constant) right;
            int opcode;
            switch (type) {
            case 9:
                if (isInt) {
                    opcode = 108;
                } else {
                    throw new CompilerError().withCode(12);
                }
                break;
            default:
                throw new CompilerError().withCode(12);
            }
            recordPointWithConstant(new LongCompareNode(opcode, getSlotFor(dest), getSlotFor(left), constant.value),
                dest);
        } else {
            int opcode;
            switch (type) {
            case 9:
                opcode = (isInt) ? 107 : 109;
                break;
            case 10:
                opcode = (isInt) ? 112 : 113;
                break;
            case 11:
                opcode = (isInt) ? 110 : 111;
                break;

            default:
                throw new CompilerError().withCode(12);
            }
            recordPointWithConstant(new TripleOperandNode(opcode, getSlotFor(dest), getSlotFor(left), getSlotFor(right)), dest);
        }
    }

    /**
     * Emits a binary operation. Operator 12 and a constant right operand have their own opcodes;
     * the other operators carry a flag telling whether the operator is 19.
     */
    @Override
    public void emitCompare(Branch branchOp) {
        // Emits a comparison whose result goes to a slot. A constant right operand always uses
        // opcode 64, whatever the condition.
        Operand left = branchOp.left;
        Operand right = branchOp.right;
        Location dest = branchOp.location;
        int type = branchOp.condition;
        TripleOperandNode result;

        // A constant left operand is error 12.
        if (left.isConstant()) {
            throw new CompilerError().withCode(12);
        }

        if (right.isConstant()) {
            Constant constant = (Constant) right;
            recordPointWithConstant(new LongCompareNode(64, getSlotFor(dest), getSlotFor(left), constant.value), dest);
        } else {
            // Condition 12 has its own opcode with no flag. Any other condition uses the flagged
            // form described in the method's comment.
            if (type == 12) {
                result = new TripleOperandNode(63, getSlotFor(dest), getSlotFor(left), getSlotFor(right));
            } else {
                int opcode;
                // The float choice reads the left operand's type, not the destination's. A type-6
                // operand gives 65 or 66, and anything else gives 67 or 68.
                boolean isFloat = left.type == 6;
                boolean eq = type == 19;
                if (isFloat) {
                    opcode = (eq) ? 65 : 66;
                } else {
                    opcode = (eq) ? 67 : 68;
                }
                result = new FlaggedTripleNode(opcode, getSlotFor(dest), getSlotFor(left), getSlotFor(right), eq);
            }
            recordPointWithConstant(result, dest);
        }
    }

    /**
     * Emits the end of a method invocation frame. It first copies the value into the frame's
     * return slot when there is one, then records an opcode chosen from that slot.
     */
    @Override
    public void visitConvert(Convert convert) {
        FlowFrame frame = currentFrame;
        Location before = convert.location;
        // Flag 12 means there is nothing to copy. Otherwise the flag gives the slot type of the
        // return slot at the frame's return offset.
        if (convert.flag != 12) {
            emitBinary(obtainOperand(convert.flag, frame.returnOffset()), getSlotFor(before), before);
            markLastPoint(convert);
        }

        // A result of 0, -1 or -2 gets its own opcode 221, 222 or 223. Any other value gives
        // opcode 220, and in every case the value is also stored in the node.
        int conversion = frame.returnSlot(context);
        int opcode;
        if (conversion == 0) {
            opcode = 221;
        } else if (conversion == -1) {
            opcode = 222;
        } else if (conversion == -2) {
            opcode = 223;
        } else {
            opcode = 220;
        }

        ConstantIntNode node = new ConstantIntNode(opcode, conversion);
        node.line = convert.index;
        recordPoint(node);
    }

    /**
     * Emits opcode 144 on the operand's slot. A constant operand is error 12.
     */
    @Override
    public void visitCast(Cast code) {
        if (code.operand.isConstant()) {
            throw new CompilerError().withCode(12);
        }

        StackSlot classRef = getSlotFor(code.operand);
        int opcode = 144;
        // The compact opcode 145 is used only when the target supports it and the slot index is
        // -1.
        if (features.supports(145) && classRef.index == -1) {
            opcode = 145;
        }
        UnaryNode node = new UnaryNode(opcode, classRef);
        node.line = code.index;
        recordPoint(node);
    }

    /**
     * Emits a copy of the value of one stack slot into another one, converting between the types of
     * the two slots.
     */
    @Override
    public void emitBinary(StackSlot a, StackSlot b, Operand e) {
        // Emits a move between two slots, reading from b and writing to a, with the opcode chosen
        // from the pair of slot types. Pairs that are not supported raise error 12, and moves the
        // stack map rejects become a label node instead.
        byte aType = a.type;
        int aSlot = a.index;
        byte bType = b.type;
        int bSlot = b.index;

        // A type-11 source read into a type-10 target is narrowed to one type-10 half first.
        // Example: source slot 4 is read at slot 5 on a big-endian target and at slot 4 otherwise.
        if (bType == 11 && aType == 10) {
            emitBinary(a, obtainOperand((byte) 10, (context.isBigEndian()) ? (bSlot + 1) : bSlot), e);
            return;
        }

        // When the stack map reports that the two slots cannot be moved directly, a label node for
        // the target slot and operand is recorded instead of a move.
        if (!stackMap.canMove(aType, aSlot, bType, bSlot)) {
            recordPointWithConstant(new LabelNode(a, e), e);
        } else {
            int opcode;
            boolean expectsTwo = false;
            // The outer switch is on the source type and the inner one on the target type. For
            // example, source 9 into target 11 gives 26, and source 6 into target 10 gives 35.
            // Matching types mostly give 1, but source and target both 7 or both 11 give 3.
            switch (bType) {
            // Type 3 moves only to type 3. That move uses opcode 4 and records a two-operand node.
            case 3:
                if (aType == 3) {
                    expectsTwo = true;
                    opcode = 4;
                } else
                    throw new CompilerError().withCode(12);
                break;
            case 4:
                if (aType != 4 && aType != 10) {
                    throw new CompilerError().withCode(12);
                }
                opcode = 1;
                break;
            case 5:
                switch (aType) {
                case 5:
                    opcode = 1;
                    break;
                case 6:
                    opcode = 29;
                    break;
                case 7:
                    opcode = 31;
                    break;
                case 8:
                    opcode = 23;
                    break;
                case 9:
                    opcode = 24;
                    break;
                case 10:
                    opcode = 1;
                    break;
                case 11:
                    opcode = 26;
                    break;
                default:
                    throw new CompilerError().withCode(12);
                }
                break;
            case 6:
                switch (aType) {
                case 6:
                    opcode = 1;
                    break;
                case 7:
                    opcode = 33;
                    break;
                case 10:
                    opcode = 35;
                    break;
                case 11:
                    opcode = 27;
                    break;
                default:
                    throw new CompilerError().withCode(12);
                }
                break;
            case 7:
                switch (aType) {
                case 6:
                    opcode = 34;
                    break;
                case 7:
                    opcode = 3;
                    break;
                case 10:
                    opcode = 36;
                    break;
                case 11:
                    opcode = 28;
                    break;
                default:
                    throw new CompilerError().withCode(12);
                }
                break;
            case 8:
                switch (aType) {
                case 4:
                    opcode = 1;
                    break;
                case 5:
                    opcode = 25;
                    break;
                case 6:
                    opcode = 29;
                    break;
                case 7:
                    opcode = 31;
                    break;
                case 8:
                    opcode = 1;
                    break;
                case 9:
                    opcode = 24;
                    break;
                case 10:
                    opcode = 1;
                    break;
                case 11:
                    opcode = 26;
                    break;
                default:
                    throw new CompilerError().withCode(12);
                }
                break;
            case 9:
                switch (aType) {
                case 5:
                    opcode = 25;
                    break;
                case 6:
                    opcode = 29;
                    break;
                case 7:
                    opcode = 31;
                    break;
                case 8:
                    opcode = 23;
                    break;
                case 9:
                    opcode = 1;
                    break;
                case 10:
                    opcode = 1;
                    break;
                case 11:
                    opcode = 26;
                    break;
                default:
                    throw new CompilerError().withCode(12);
                }
                break;
            case 10:
                switch (aType) {
                case 4:
                case 10:
                    opcode = 1;
                    break;
                case 5:
                    opcode = 25;
                    break;
                case 6:
                    opcode = 29;
                    break;
                case 7:
                    opcode = 31;
                    break;
                case 8:
                    opcode = 23;
                    break;
                case 9:
                    opcode = 24;
                    break;
                case 11:
                    opcode = 26;
                    break;
                default:
                    throw new CompilerError().withCode(12);
                }
                break;
            case 11:
                switch (aType) {
                case 6:
                    opcode = 30;
                    break;
                case 7:
                    opcode = 32;
                    break;
                case 10:
                    // A type-11 source into a type-10 target is handled by the narrowing step
                    // above, so it cannot reach this table.
                    throw new CompilerError().withCode(12);
                case 11:
                    opcode = 3;
                    break;
                default:
                    throw new CompilerError().withCode(12);
                }
                break;
            default:
                throw new CompilerError().withCode(12);
            }

            // compress encoding
            TargetFeatures f = features;
            // Opcode 1 becomes opcode 2 when the feature exists and either slot index lies outside
            // -8..7. For example, indices 3 and 12 give opcode 2.
            if (opcode == 1 && f.supports(2)
                && (!fitsSignedImm4(bSlot) || !fitsSignedImm4(aSlot))) {
                opcode = 2;
            }
            // Type-3 moves into slot 0 from index -1 or -2 have dedicated opcodes 17 and 18.
            // Otherwise slots outside -8..7 use opcode 5.
            if (opcode == 4) {
                if (f.supports(17) && bSlot == -1 && aSlot == 0) {
                    opcode = 17;
                } else if (f.supports(18) && bSlot == -2 && aSlot == 0) {
                    opcode = 18;
                } else if (f.supports(5)
                    && (!fitsSignedImm4(bSlot) || !fitsSignedImm4(aSlot))) {
                    opcode = 5;
                }
            }

            ExecPoint result;
            // Only type-3 moves build a DualOperandNode. All other moves build a PairOperandNode.
            if (expectsTwo) {
                result = new DualOperandNode(opcode, a, b);
            } else {
                result = new PairOperandNode(opcode, a, b);
            }
            recordPoint(result);
        }
    }

    /**
     * Tests whether a value fits in a signed 4-bit field. For example, -8 and 7 fit, while 8 and
     * -9 do not.
     */
    public boolean fitsSignedImm4(int value) {
        return (value >= -8) && (value < 8);
    }

    /**
     * Tests whether a value fits in an unsigned 4-bit field. For example, 15 fits, 16 does not,
     * and -1 does not because -1 & 0xF is 15.
     */
    public boolean fitsNibble(int value) {
        return value == (value & 0xF);
    }

    /**
     * Appends the terminating marker 206 after the method's last instruction.
     */
    @Override
    public void finishCode() {
        recordPoint(new MarkerNode(206));
    }

    /**
     * Expects a point created by createLinkFor and points it at the given link.
     */
    @Override
    public void linkPoint(ExecPoint point, NodeLink link) {
        ((DistanceNode) point).context = link;
    }

    /**
     * Returns the method unchanged when method resolution is off. Otherwise it returns the
     * resolver's result, which may be null; the static and special call paths then skip or
     * substitute the call.
     */
    public Method resolveMethodBody(Method method) {
        if (!context.resolvesMethods()) {
            return method;
        }
        MethodResolver loc = new MethodResolver(method, stackMap, context.getResolver());
        return loc.resolve();
    }

}
