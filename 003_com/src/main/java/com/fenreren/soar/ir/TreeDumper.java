/*
 * Renders an IR tree as indented text in buffer, which toString returns. writeNode starts each
 * node on a new line, indented by one tab per depth level, and writes the node's full class name.
 * Each visit appends details, raises depth around its children and lowers it again, so depth must
 * stay balanced or later lines are misindented. Target blocks reached from values, ranges, calls,
 * table switches and block headers are written by id through writeBlockId, not walked. As a
 * result, the contents of a block are printed only where visitMethod visits it. The buffer is
 * never cleared, so repeated visits accumulate text.
 */
package com.fenreren.soar.ir;

import com.fenreren.soar.ir.nodes.Allocate;
import com.fenreren.soar.ir.nodes.Arithmetic;
import com.fenreren.soar.ir.nodes.Branch;
import com.fenreren.soar.ir.nodes.Call;
import com.fenreren.soar.ir.nodes.Cast;
import com.fenreren.soar.ir.nodes.Check;
import com.fenreren.soar.ir.nodes.Compare;
import com.fenreren.soar.ir.nodes.Convert;
import com.fenreren.soar.ir.nodes.LabelNode;
import com.fenreren.soar.ir.nodes.Frame;
import com.fenreren.soar.ir.nodes.Goto;
import com.fenreren.soar.ir.nodes.Invoke;
import com.fenreren.soar.ir.nodes.Jump;
import com.fenreren.soar.ir.nodes.Length;
import com.fenreren.soar.ir.nodes.Load;
import com.fenreren.soar.ir.nodes.Lookup;
import com.fenreren.soar.ir.nodes.Move;
import com.fenreren.soar.ir.nodes.Operation;
import com.fenreren.soar.ir.nodes.Range;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.nodes.Sequence;
import com.fenreren.soar.ir.nodes.Store;
import com.fenreren.soar.ir.nodes.Table;
import com.fenreren.soar.ir.nodes.Bounds;
import com.fenreren.soar.ir.nodes.Test;
import com.fenreren.soar.ir.nodes.Value;
import com.fenreren.soar.ir.operands.ClassConst;
import com.fenreren.soar.ir.operands.Constant;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.NamedValue;

/**
 * A helper class that prints out an IR container tree in a readable manner.
 */
public class TreeDumper extends NodeVisitor {

    /** The current node sub-tree depth */
    public int depth = 0;

    /** The string buffer where we write things */
    public StringBuffer buffer = new StringBuffer(1000);

    @Override
    public String toString() {
        // Returns everything written so far.
        return buffer.toString();
    }

    protected void writeNode(Node node) {
        buffer.append("\n");
        // Starts at 0 and increments first, writing exactly depth tabs; at depth 2, i takes values
        // 1 and 2, giving two tabs.
        for (int i = 0; ++i <= depth;) {
            buffer.append("\t");
        }
        buffer.append(node.getClass().getName());
    }

    @Override
    public void visitJump(Jump node) {
        writeNode(node);
        depth += 1;
        node.from.accept(this);
        node.operand.accept(this);
        node.to.accept(this);
        depth -= 1;
    }

    @Override
    public void visitTest(Test node) {
        writeNode(node);
    }

    @Override
    public void visitLength(Length node) {
        writeNode(node);
        depth += 1;
        node.location.accept(this);
        node.array.accept(this);
        depth -= 1;
    }

    @Override
    public void visitGoto(Goto node) {
        writeNode(node);
        depth += 1;
        node.from.accept(this);
        node.operand.accept(this);
        node.otherOperand.accept(this);
        depth -= 1;
    }

    public void writeBlockId(BasicBlock block) {
        // Writes the block's class line followed by its number, without visiting the block.
        writeNode(block);
        buffer.append("  id=" + block.number);
    }

    @Override
    public void visitBlock(BasicBlock block) {
        writeBlockId(block);

        // The header lists the linked blocks by number. The tail's target is read by casting the
        // tail to Value, so a tail is expected to be a Value.
        if (block.implicitGoto != null) {
            buffer.append(" implicitGoto = ");
            buffer.append(block.implicitGoto.number);
        }

        if (block.tail != null) {
            buffer.append(" branch=");
            buffer.append(((Value) block.tail).target.number);
        }

        if (block.implicitPrevious != null) {
            buffer.append(" implicitPrevious = ");
            buffer.append(block.implicitPrevious.number);
        }

        if (block.predecessors != null) {
            buffer.append(" blocksPreviousBranch=");
            for (int a = 0; a < block.predecessors.length; a++) {
                // Each predecessor number is followed by a comma and space, including the last.
                buffer.append(block.predecessors[a].number + ", ");
            }
        }

        depth += 1;
        block.sequence.accept(this);
        if (block.tail != null) {
            block.tail.accept(this);
        }
        depth -= 1;
    }

    @Override
    public void visitValue(Value node) {
        writeNode(node);
        depth += 1;
        // Only the target block's id is written, not its contents.
        writeBlockId(node.target);
        depth -= 1;
    }

    @Override
    public void visitCompare(Compare node) {
        writeNode(node);
        depth += 1;
        node.left.accept(this);
        depth -= 1;
    }

    @Override
    public void visitRange(Range node) {
        writeNode(node);
        // The kind is written as the operator, followed by the low and high bounds and the target
        // block's id.
        buffer.append(" operator = " + node.kind);
        depth += 1;
        node.low.accept(this);
        node.high.accept(this);
        writeBlockId(node.target);
        depth -= 1;
    }

    @Override
    public void visitConstant(Constant node) {
        writeNode(node);
        // Appends the value followed by its index in parentheses.
        buffer.append(" value=").append(node.value);
        buffer.append("(").append(node.index).append(")");
    }

    @Override
    public void visitAllocate(Allocate node) {
        writeNode(node);
        depth += 1;
        node.location.accept(this);
        node.operand.accept(this);
        depth -= 1;
    }

    @Override
    public void visitMove(Move node) {
        writeNode(node);
    }

    @Override
    public void visitInvoke(Invoke node) {
        writeNode(node);
    }

    @Override
    public void visitNamedValue(NamedValue node) {
        writeNode(node);
        // Appends a String built from the constant's text, followed by its index.
        buffer.append(" str=").append(new String(node.constant.text));
        buffer.append("(").append(node.index).append(")");
    }

    @Override
    public void visitClassConst(ClassConst node) {
        writeNode(node);
        buffer.append(" class=").append(node.value.toString());
        buffer.append("(").append(node.index).append(")");
    }

    @Override
    public void visitReturn(Return node) {
        writeNode(node);
        if (node.frame != null) {
            // A frame's text, when present, follows the class name directly. Then come
            // altLocation, location and operands, each written when present.
            buffer.append(node.frame.toString());
        }
        buffer.append(" " + node.method.toDisplayString());
        depth += 1;
        if (node.altLocation != null) {
            node.altLocation.accept(this);
        }
        if (node.location != null) {
            node.location.accept(this);
        }
        for (int a = 0; a < node.operands.length; a++) {
            node.operands[a].accept(this);
        }
        depth -= 1;
    }

    @Override
    public void visitLabelRef(LabelRef node) {
        writeNode(node);
        // For labelId 4, getIndex 2 and index 7, this appends " L4_2 (7)".
        buffer.append(" L").append(node.labelId).append('_').append(node.getIndex());
        buffer.append(" (").append(node.index).append(")");
    }

    @Override
    public void visitCall(Call node) {
        writeNode(node);
        // Each heading starts a fresh line with no indentation, and the part it names follows at
        // depth + 1. Cases are written as block ids numbered from 0.
        buffer.append("\nkey = )");
        depth += 1;
        node.operand.accept(this);
        depth -= 1;
        buffer.append("\ndefault = )");
        depth += 1;
        node.target.accept(this);
        depth -= 1;
        for (int i = 0; i < node.operands.length; i++) {
            buffer.append("\ncase )" + i);
            depth += 1;
            writeBlockId(node.operands[i]);
            depth -= 1;
        }
    }

    @Override
    public void visitMethod(MethodNode method) {
        writeNode(method);
        buffer.append(" ");
        // The method name goes on the node line, and the variable count goes on a line of its own.
        // The blocks then follow in order.
        buffer.append(method.method.name);

        buffer.append("\nvariables ");
        buffer.append(method.variableCount);
        depth += 1;
        for (int a = 0; a < method.operands.length; a++) {
            method.operands[a].accept(this);
        }
        depth -= 1;
    }

    @Override
    public void visitCheck(Check node) {
        writeNode(node);
        depth += 1;
        node.operand.accept(this);
        depth -= 1;
    }

    @Override
    public void visitArithmetic(Arithmetic node) {
        writeNode(node);
    }

    @Override
    public void visitLoad(Load node) {
        writeNode(node);
    }

    @Override
    public void visitTable(Table node) {
        writeNode(node);
    }

    @Override
    public void visitBranch(Branch node) {
        writeNode(node);
        buffer.append(" " + node.condition);
        depth += 1;
        node.location.accept(this);
        node.left.accept(this);
        if (node.right != null) node.right.accept(this);
        depth -= 1;
    }

    @Override
    public void visitStore(Store node) {
        // Depth rises before writeNode, so the Store line is indented one level deeper than its
        // siblings, and its object and value share that level. At depth 1, all three lines get two
        // tabs.
        depth += 1;
        writeNode(node);
        node.object.accept(this);
        node.value.accept(this);
        depth -= 1;
    }

    @Override
    public void visitLookup(Lookup node) {
        writeNode(node);
    }

    @Override
    public void visitConvert(Convert node) {
        writeNode(node);
        depth += 1;
        // The location is optional, so a Convert without one prints only its class line.
        if (node.location != null) {
            node.location.accept(this);
        }
        depth -= 1;
    }

    @Override
    public void visitSequence(Sequence sequence) {
        writeNode(sequence);
        depth += 1;
        Operation[] nodes = sequence.items;
        // itemCount is inclusive, matching the other visitors' loops.
        for (int a = 0; a <= sequence.itemCount; a++) {
            nodes[a].accept(this);
        }
        depth -= 1;
    }

    @Override
    public void visitTableSwitch(Bounds node) {
        writeNode(node);
        // The default target comes first, then each case target by index, all written as block ids
        // only.
        buffer.append("\ndefault = )");
        depth += 1;
        writeBlockId(node.target);
        depth -= 1;
        for (int i = 0; i < node.operands.length; i++) {
            buffer.append("\ncase )" + i);
            depth += 1;
            writeBlockId(node.operands[i]);
            depth -= 1;
        }
    }

    @Override
    public void visitCast(Cast node) {
        writeNode(node);
        depth += 1;
        node.operand.accept(this);
        depth -= 1;
    }

    @Override
    public void visitLocation(Location location) {
        writeNode(location);
        // For getIndex 3 and index 5, this appends " T3 (5)".
        buffer.append(" T").append(location.getIndex());
        buffer.append(" (").append(location.index).append(")");
    }

    @Override
    public void visitField(LabelNode load) {
        writeNode(load);
        depth += 1;
        // The label is printed one level below the field node.
        load.label.accept(this);
        depth -= 1;
    }

    @Override
    public void visitFrame(Frame frame) {
        writeNode(frame);
        depth += 1;
        // The optional return value is printed first, then the parameters in order.
        if (frame.returnValue != null) {
            frame.returnValue.accept(this);
        }
        for (int a = 0; a < frame.parameters.length; a++) {
            frame.parameters[a].accept(this);
        }
        depth -= 1;
    }

    @Override
    public void visitConstant(com.fenreren.soar.ir.nodes.Constant node) {
        writeNode(node);
        depth += 1;
        // Node constants print only their location, one level below.
        node.location.accept(this);
        depth -= 1;
    }
}
