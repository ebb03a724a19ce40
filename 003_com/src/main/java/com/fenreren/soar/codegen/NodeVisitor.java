/*
 * Dispatches on the concrete class of an instruction node. Each node's accept calls
 * visitor.visit(this), and Java overload resolution on the static type of this picks the matching
 * method here. Adding a node class therefore means adding an abstract method here and implementing
 * it in every subclass. A subclass such as CodeEncoder walks the nodes to write their bytes, and
 * InstructionSize runs one on a scratch buffer to learn a node's size from the writer position.
 */
package com.fenreren.soar.codegen;

import com.fenreren.soar.assembly.BinaryOperandNode;
import com.fenreren.soar.assembly.ByteDataNode;
import com.fenreren.soar.assembly.ComparisonNode;
import com.fenreren.soar.assembly.ConditionalJumpNode;
import com.fenreren.soar.assembly.ConstValueNode;
import com.fenreren.soar.assembly.ConstantIntNode;
import com.fenreren.soar.assembly.ConstantRefNode;
import com.fenreren.soar.assembly.DistanceNode;
import com.fenreren.soar.assembly.DualOperandNode;
import com.fenreren.soar.assembly.FlaggedTripleNode;
import com.fenreren.soar.assembly.IntValueNode;
import com.fenreren.soar.assembly.InvokeNode;
import com.fenreren.soar.assembly.LabelNode;
import com.fenreren.soar.assembly.LoadIndexNode;
import com.fenreren.soar.assembly.LongCompareNode;
import com.fenreren.soar.assembly.MarkerNode;
import com.fenreren.soar.assembly.NopNode;
import com.fenreren.soar.assembly.PairOperandNode;
import com.fenreren.soar.assembly.QuadOperandNode;
import com.fenreren.soar.assembly.RangeCheckNode;
import com.fenreren.soar.assembly.ShortJumpNode;
import com.fenreren.soar.assembly.SingleTypedOperandNode;
import com.fenreren.soar.assembly.SizedMultiOperandNode;
import com.fenreren.soar.assembly.TableSwitchNode;
import com.fenreren.soar.assembly.ToggleOpcodeNode;
import com.fenreren.soar.assembly.TripleOperandNode;
import com.fenreren.soar.assembly.TypedIndexedNode;
import com.fenreren.soar.assembly.TypedOperandNode;
import com.fenreren.soar.assembly.UnaryNode;
import com.fenreren.soar.assembly.VoidNode;
import com.fenreren.soar.assembly.WideBranchNode;

import com.fenreren.soar.codegen.assembly.ArrayElementNode;
import com.fenreren.soar.codegen.assembly.FieldLoadNode;
import com.fenreren.soar.codegen.assembly.InvokeSiteNode;
import com.fenreren.soar.codegen.assembly.NativeCallNode;
import com.fenreren.soar.codegen.assembly.SizedOperandNode;
import com.fenreren.soar.codegen.assembly.StaticAccessNode;

/**
 * Visits the instruction nodes of generated code, one method per node class.
 */
public abstract class NodeVisitor {

    public abstract void visit(BinaryOperandNode node);

    public abstract void visit(ByteDataNode node);

    public abstract void visit(ComparisonNode node);

    public abstract void visit(ConditionalJumpNode node);

    public abstract void visit(ConstValueNode node);

    public abstract void visit(ConstantIntNode node);

    public abstract void visit(ConstantRefNode node);

    public abstract void visit(DistanceNode node);

    public abstract void visit(DualOperandNode node);

    public abstract void visit(FlaggedTripleNode node);

    public abstract void visit(IntValueNode node);

    public abstract void visit(InvokeNode node);

    public abstract void visit(LabelNode node);

    public abstract void visit(LoadIndexNode node);

    public abstract void visit(LongCompareNode node);

    public abstract void visit(MarkerNode node);

    public abstract void visit(NopNode node);

    public abstract void visit(PairOperandNode node);

    public abstract void visit(QuadOperandNode node);

    public abstract void visit(RangeCheckNode node);

    public abstract void visit(ShortJumpNode node);

    public abstract void visit(SingleTypedOperandNode node);

    public abstract void visit(SizedMultiOperandNode node);

    public abstract void visit(TableSwitchNode node);

    public abstract void visit(ToggleOpcodeNode node);

    public abstract void visit(TripleOperandNode node);

    public abstract void visit(TypedIndexedNode node);

    public abstract void visit(TypedOperandNode node);

    public abstract void visit(UnaryNode node);

    public abstract void visit(VoidNode node);

    public abstract void visit(WideBranchNode node);

    /**
     * ArrayElementNode extends TypedOperandNode but overrides accept, so it arrives here and never
     * at visit(TypedOperandNode).
     */
    public abstract void visit(ArrayElementNode node);

    /**
     * The offset must be shifted by FieldLoadNode.scale(opcode): for opcode 170 the shift is 1, so
     * an offset of 40 is written as 20. For an unchecked node, relax throws when the shifted
     * offset is over 255, or over 15 when wide.
     */
    public abstract void visit(FieldLoadNode node);

    /**
     * Any of the primitive, reference and result slots may be null when the call lacks it.
     */
    public abstract void visit(InvokeSiteNode node);

    /**
     * The callee is named only by nativeId and tableIndex; the source and target slots and their
     * counts go to MultiOperandNode.
     */
    public abstract void visit(NativeCallNode node);

    /**
     * Only the key range low to high is held here. The default block and each key's block come
     * from a SwitchLink whose source is this node, so keys 3 to 7 give five case blocks.
     */
    public abstract void visit(SizedOperandNode node);

    /**
     * The same node class serves both loads and stores, so the opcode, not the class, tells which
     * one to emit.
     */
    public abstract void visit(StaticAccessNode node);
}
