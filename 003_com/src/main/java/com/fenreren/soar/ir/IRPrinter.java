package com.fenreren.soar.ir;

import com.fenreren.soar.ir.nodes.Convert;
import com.fenreren.soar.ir.nodes.Goto;
import com.fenreren.soar.ir.nodes.Lookup;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.operands.ClassConst;
import com.fenreren.soar.liveness.Annotation;

/** This class can be used to produce a printed representation of a sub-tree of the compiler's internal
 * representation.
 */
public class IRPrinter extends NodeVisitor implements Printable {
    
    /** The buffer for accumulating text being generated. */
	public StringBuffer buffer = new StringBuffer(1000);
	
	/**
	 * Per-slot annotations, indexed by an operand's getIndex(). visitMethod sets this, and it
	 * stays set afterwards. While it is non-null, every printed Location and LabelRef gets
	 * "(annotation)" appended, so each index must be inside the array.
	 */
	public Annotation[] localNames;
	
	/** Get the text that has been produced so far. */
	@Override
	public String toString() {
		// The buffer is never cleared, so visiting again appends to earlier output rather than
		// replacing it.
		return buffer.toString();
	}

	@Override
	public void visitJump(com.fenreren.soar.ir.nodes.Jump jump) {
	    // Printed as "to = from[operand];".
	    jump.to.accept(this);
		buffer.append(" = ");
		jump.from.accept(this);
		buffer.append('[');
		jump.operand.accept(this);
        buffer.append("];");
	}

	@Override
	public void visitTest(com.fenreren.soar.ir.nodes.Test test) {
	    // Printed as "location = operand.length;".
	    test.location.accept(this);
        buffer.append(" = ");
        test.operand.accept(this);
        buffer.append(".length;");
	}

	@Override
	public void visitLength(com.fenreren.soar.ir.nodes.Length length) {
	    length.location.accept(this);
        buffer.append(" = ");
        length.array.accept(this);
        buffer.append(';');
        // The types are compared by reference. A differing pair is noted after the statement as
        // "//target<-source".
        if (length.location.type != length.array.type) 
            buffer.append("//" + length.location.type + "<-" + length.array.type);
	}

	@Override
	public void visitGoto(Goto store) {
	    // Printed as "from[operand] = otherOperand;".
	    store.from.accept(this);
        buffer.append('[');
        store.operand.accept(this);
        buffer.append(']');
        buffer.append(" = ");
        store.otherOperand.accept(this);
        buffer.append(';');
	}

	/**
	 * Set by visitBlock and read by the next visitSequence to pad the block label out to the
	 * 10-column indent. For example, "[7]" gives 3, so 7 spaces follow. A label longer than 10
	 * characters makes the substring call throw.
	 */
	public int prefixLength;

    @Override
    public void visitBlock(BasicBlock block) {
	    String prefix = "[" + block.number + "]";
		// Only "[n]" is measured; the "*repeat" marker appended next is not counted.
		prefixLength = prefix.length();
        buffer.append(prefix);
		if (block.repeat != 0) buffer.append("*").append(block.repeat);
		block.sequence.accept(this);
		if (block.tail != null) block.tail.accept(this);
	}

	@Override
	public void visitValue(com.fenreren.soar.ir.nodes.Value value) {
		buffer.append("goto ").append(value.target.number).append(';');
		buffer.append('\n');
	}

	@Override
	public void visitCompare(com.fenreren.soar.ir.nodes.Compare check) {
	    // Printed as "checkcast (Class)operand;".
	    buffer.append("checkcast (").append(check.runtimeClass.toString()).append(')');
		check.left.accept(this);
		buffer.append(';');
	}

	@Override
	public void visitRange(com.fenreren.soar.ir.nodes.Range if_cmp) {
		buffer.append("if ");
		if_cmp.low.accept(this);
		buffer.append(' ');
        // appendOperator pads with its own spaces, so the spaces added on each side here double
        // them.
        appendOperator(if_cmp.kind);
		buffer.append(' ');
		if_cmp.high.accept(this);
		buffer.append(" branch ").append(if_cmp.target.number);
		buffer.append('\n');
	}

	@Override
	public void visitConstant(com.fenreren.soar.ir.operands.Constant operand) {
		buffer.append(operand.value);
	}

    @Override
    public void visitAllocate(com.fenreren.soar.ir.nodes.Allocate allocate) {
        allocate.location.accept(this);
        buffer.append(" = ");
        allocate.operand.accept(this);
        buffer.append('.').append(allocate.fieldInfo.name).append(';');
    }

    @Override
    public void visitMove(com.fenreren.soar.ir.nodes.Move load) {
        load.target.accept(this);
        buffer.append(" = ");
        buffer.append("gestatic");
        buffer.append(' ').append(load.field.name).append(';');
    }

    @Override
    public void visitInvoke(com.fenreren.soar.ir.nodes.Invoke instanceOf) {
        instanceOf.location.accept(this);
        buffer.append(" = ");
        instanceOf.receiver.accept(this);
        buffer.append(" instanceof ").append(instanceOf.runtimeClass.toString());
    }

    @Override
    public void visitNamedValue(com.fenreren.soar.ir.operands.NamedValue string) {
        buffer.append('"').append(string.constant.text).append('"');
    }

    @Override
    public void visitClassConst(ClassConst constant) {
        buffer.append('"').append(constant.value).append('"');
    }

    @Override
    public void visitReturn(Return call) { 
        // altLocation, when present, is the assignment target and is printed before the method
        // name.
        if (call.altLocation != null) {
            call.altLocation.accept(this);
            buffer.append(" = ");
        }
        buffer.append(call.method.getName());
        if (call.location != null) {
           buffer.append(' ');
           call.location.accept(this);
        }
        for (int i=0; i < call.operands.length; i++) {
            buffer.append(' ');
            call.operands[i].accept(this);
        }
        // Frame details go on extra lines starting with "*". When the frame's node is terminal, it
        // is cast to Return to print its method name.
        if (call.frame != null) {
            buffer.append("\n*            Arg ").append(call.frame.uses);
            if (call.frame.node != null) {
                buffer.append("\n*            PreCall ");
                if (call.frame.node.isTerminal()) {
                     buffer.append(((Return)call.frame.node).method.getName());
                }
                else buffer.append("array");
            }
        }
    }

    @Override
    public void visitLabelRef(com.fenreren.soar.ir.operands.LabelRef labelRef) {
        buffer.append('L').append(labelRef.labelId).append('_');
        // With no chain, the label's own name is printed. With a chain but no result, a marker is
        // printed. Otherwise the index is printed. The annotation lookup below uses getIndex() in
        // every case.
        if (labelRef.chain == null){
            char[] name = labelRef.getName();
            if (name != null) buffer.append(name);
            else buffer.append("no name");
        }
        else if (labelRef.chain.result == null){
        	buffer.append("no sharedVariable");
        }
        else buffer.append(labelRef.getIndex());
        
        if (localNames != null){
            Annotation localName = localNames[labelRef.getIndex()];
            buffer.append('(');
            buffer.append(localName);
            buffer.append(')');
        }        
    }

    @Override
    public void visitCall(com.fenreren.soar.ir.nodes.Call lookupSwitch) {
        buffer.append("lookupswitch ");
        lookupSwitch.operand.accept(this);
        buffer.append('\n');
    }

    @Override
    public void visitMethod(MethodNode method) {
    	buffer.append("\n\n").append(method.method.getName()).append(" :\n");
    	// Sets the annotations for this method's operands. They are not reset on return.
    	localNames = method.allocation;
    	BasicBlock[] blocks = method.operands;
        for (int i = 0; i < blocks.length; i++) {
            blocks[i].accept(this);
        }        
    }

    @Override
    public void visitCheck(com.fenreren.soar.ir.nodes.Check check) {
        // negated selects "enter"; otherwise "exit" is printed.
        if (check.negated) {
            buffer.append("synchronize enter(");
            check.operand.accept(this);
            buffer.append(");");
        }
        else {
            buffer.append("synchronize exit(");
            check.operand.accept(this);
            buffer.append(");");
        }        
    }

    @Override
    public void visitArithmetic(com.fenreren.soar.ir.nodes.Arithmetic allocation) {
        allocation.result.accept(this);
        buffer.append(" = ").append("new ").append(allocation.runtimeClass.toString()).append(';');
    }

    @Override
    public void visitLoad(com.fenreren.soar.ir.nodes.Load newArray) {
        newArray.location.accept(this);
        buffer.append(" = ").append("newarray ");
        newArray.operand.accept(this);
    }
    
    @Override
    public void visitTable(com.fenreren.soar.ir.nodes.Table table) {
        table.location.accept(this);
        buffer.append(" <- new multiarray");
        com.fenreren.soar.ir.operands.Operand[] dimensions = table.targets;
        for (int i = 0, last = dimensions.length; i < last; i++) {
            buffer.append('[');
            dimensions[i].accept(this);
            buffer.append(']');
        }
    }

    @Override
    public void visitBranch(com.fenreren.soar.ir.nodes.Branch branch) {
        branch.location.accept(this);
        buffer.append(" = ");
        // A null right operand means a unary form, printed as "location = op left;".
        if (branch.right != null) {
          branch.left.accept(this);
          appendOperator(branch.condition);
          branch.right.accept(this);
        }
        else {
            appendOperator(branch.condition);
            branch.left.accept(this);
        }
        buffer.append(';');
    }

    @Override
    public void visitStore(com.fenreren.soar.ir.nodes.Store store) {
        store.object.accept(this);
        buffer.append('.').append(store.field.name);
        buffer.append(" = ");
        store.value.accept(this);
        buffer.append(';');
    }

    @Override
    public void visitLookup(Lookup store) {
        buffer.append("putstatic ").append(store.fieldInfo.name).append(" = ");
        store.operand.accept(this);
    }

    @Override
    public void visitConvert(Convert ret) {
        buffer.append("return ");
        if (ret.location != null) ret.location.accept(this);
    }

    @Override
    public void visitSequence(com.fenreren.soar.ir.nodes.Sequence sequence) {
        int last = sequence.itemCount;
        // Pads the first statement to column 10 after the block label. The literal has the same
        // width as INDENT.
        buffer.append("          ".substring(prefixLength, "          ".length()));

        com.fenreren.soar.ir.nodes.Operation[] items = sequence.items;
        // itemCount is the index of the last item, not a count, hence "<=". A value of -1 prints
        // no statements.
        for (int i = 0; i <= last; i++) {
        	// Each later statement starts a new line indented by the full 10 columns.
        	if (i > 0) buffer.append('\n').append("          "); 
        	items[i].accept(this);
        }
		buffer.append('\n');
    }

    @Override
    public void visitTableSwitch(com.fenreren.soar.ir.nodes.Bounds tableSwitch) {
        buffer.append("table switch ");
        tableSwitch.operand.accept(this);
        buffer.append('\n');
    }

    @Override
    public void visitCast(com.fenreren.soar.ir.nodes.Cast cast) {
        buffer.append("throw ");
        cast.operand.accept(this);
        buffer.append(';');
    }

    @Override
    public void visitLocation(com.fenreren.soar.ir.operands.Location location) {
        buffer.append('T').append(location.getIndex());
        
        if (localNames != null){
        	Annotation localName = localNames[location.getIndex()];
        	buffer.append('(');
        	buffer.append(localName);
        	buffer.append(')');
        }
    }

    @Override
    public void visitField(com.fenreren.soar.ir.nodes.LabelNode load) {
        buffer.append("load ");
        load.label.accept(this);
    }

    @Override
    public void visitFrame(com.fenreren.soar.ir.nodes.Frame frame) {
        buffer.append("get args");
        if (frame.returnValue != null) frame.returnValue.accept(this);
        for (int i=0; i < frame.parameters.length; i++)
            frame.parameters[i].accept(this);
    }

    @Override
    public void visitConstant(com.fenreren.soar.ir.nodes.Constant constant) {
        buffer.append("catch ");
        constant.location.accept(this);
    }

    public void appendOperator(int operator) {
         // Codes 12 and 20 print the same text. Any code outside 1..20 prints a marker without
         // surrounding spaces.
         switch (operator) {
        case 1:
            buffer.append(" + ");
            break;
        case 2:
            buffer.append(" - ");
            break;
        case 3:
            buffer.append(" * ");
            break;
        case 4:
            buffer.append(" / ");
            break;
        case 5:
            buffer.append(" % ");
            break;
        case 6:
            buffer.append(" << ");
            break;
        case 7:
            buffer.append(" >> ");
            break;
        case 8:
            buffer.append(" >>> ");
            break;
        case 9:
            buffer.append(" & ");
            break;
        case 10:
            buffer.append(" ^ ");
            break;
        case 11:
            buffer.append(" | ");
            break;
        case 12:
            buffer.append(" >=< ");
            break;
        case 13:
            buffer.append(" < ");
            break;
        case 14:
            buffer.append(" > ");
            break;
        case 15:
            buffer.append(" <= ");
            break;
        case 16:
            buffer.append(" >= ");
            break;
        case 17:
            buffer.append(" == ");
            break;
        case 18:
            buffer.append(" != ");
            break;
        case 19:
            buffer.append(" <=> ");
            break;
        case 20:
            buffer.append(" >=< ");
            break;
        default:
            buffer.append("UNKNOWN OPERATOR");        
        }   
    }
    
    /** A string of spaces used to indent instructions. */
	public static final String INDENT = "          ";
}
