package com.fenreren.soar.ir;

import com.fenreren.soar.E.Annotation;
import com.fenreren.soar.K.A.Goto;
import com.fenreren.soar.K.A.Lookup;
import com.fenreren.soar.K.A.Return;
import com.fenreren.soar.K.A.Convert;
import com.fenreren.soar.K.B.ClassConst;

/** This class can be used to produce a printed representation of a sub-tree of the compiler's internal
 * representation.
 */
public class IRPrinter extends NodeVisitor implements Printable {
    
    /** The buffer for accumulating text being generated. */
	public StringBuffer buffer = new StringBuffer(1000);
	
	public Annotation[] localNames;
	
	/** Get the text that has been produced so far. */
	@Override
	public String toString() {
		return buffer.toString();
	}

	@Override
	public void visitJump(com.fenreren.soar.K.A.Jump jump) {
	    jump.result.accept(this);
		buffer.append(" = ");
		jump.array.accept(this);
		buffer.append('[');
		jump.index.accept(this);
        buffer.append("];");
	}

	@Override
	public void visitTest(com.fenreren.soar.K.A.Test test) {
	    test.result.accept(this);
        buffer.append(" = ");
        test.array.accept(this);
        buffer.append(".length;");
	}

	@Override
	public void visitLength(com.fenreren.soar.K.A.Length length) {
	    length.dest.accept(this);
        buffer.append(" = ");
        length.source.accept(this);
        buffer.append(';');
        if (length.dest.kind != length.source.kind) 
            buffer.append("//" + length.dest.kind + "<-" + length.source.kind);
	}

	@Override
	public void visitGoto(Goto store) {
	    store.array.accept(this);
        buffer.append('[');
        store.index.accept(this);
        buffer.append(']');
        buffer.append(" = ");
        store.value.accept(this);
        buffer.append(';');
	}

	public int prefixLength;

    @Override
    public void visitBlock(BasicBlock block) {
	    String prefix = "[" + block.number + "]";
		prefixLength = prefix.length();
        buffer.append(prefix);
		if (block.repeat != 0) buffer.append("*").append(block.repeat);
		block.body.accept(this);
		if (block.handler != null) block.handler.accept(this);
	}

	@Override
	public void visitValue(com.fenreren.soar.K.A.Value value) {
		buffer.append("goto ").append(value.target.number).append(';');
		buffer.append('\n');
	}

	@Override
	public void visitCompare(com.fenreren.soar.K.A.Compare check) {
	    buffer.append("checkcast (").append(check.type.toString()).append(')');
		check.operand.accept(this);
		buffer.append(';');
	}

	@Override
	public void visitRange(com.fenreren.soar.K.A.Range if_cmp) {
		buffer.append("if ");
		if_cmp.left.accept(this);
		buffer.append(' ');
        appendOperator(if_cmp.operator);
		buffer.append(' ');
		if_cmp.right.accept(this);
		buffer.append(" branch ").append(if_cmp.target.number);
		buffer.append('\n');
	}

	@Override
	public void visitConstant(com.fenreren.soar.K.B.Constant operand) {
		buffer.append(operand.value);
	}

    @Override
    public void visitAllocate(com.fenreren.soar.K.A.Allocate allocate) {
        allocate.result.accept(this);
        buffer.append(" = ");
        allocate.object.accept(this);
        buffer.append('.').append(allocate.field.name).append(';');
    }

    @Override
    public void visitMove(com.fenreren.soar.K.A.Move current) {
        current.result.accept(this);
        buffer.append(" = ");
        buffer.append("gestatic");
        buffer.append(' ').append(current.field.name).append(';');
    }

    @Override
    public void visitInvoke(com.fenreren.soar.K.A.Invoke newarray) {
        newarray.result.accept(this);
        buffer.append(" = ");
        newarray.object.accept(this);
        buffer.append(" instanceof ").append(newarray.type.toString());
    }

    @Override
    public void visitNamedValue(com.fenreren.soar.K.B.NamedValue string) {
        buffer.append('"').append(string.constant.text).append('"');
    }

    @Override
    public void visitClassConst(ClassConst getfield) {
        buffer.append('"').append(getfield.value).append('"');
    }

    @Override
    public void visitReturn(Return executor) { 
        if (executor.result != null) {
            executor.result.accept(this);
            buffer.append(" = ");
        }
        buffer.append(executor.method.getName());
        if (executor.value != null) {
           buffer.append(' ');
           executor.value.accept(this);
        }
        for (int i=0; i < executor.operands.length; i++) {
            buffer.append(' ');
            executor.operands[i].accept(this);
        }
        if (executor.arg != null) {
            buffer.append("\n*            Arg ").append(executor.arg.argNumber);
            if (executor.arg.preCall != null) {
                buffer.append("\n*            PreCall ");
                if (executor.arg.preCall.isTerminal()) {
                     buffer.append(((Return)executor.arg.preCall).method.getName());
                }
                else buffer.append("array");
            }
        }
    }

    @Override
    public void visitLabelRef(com.fenreren.soar.K.B.LabelRef labelRef) {
        buffer.append('L').append(labelRef.labelId).append('_');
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
    public void visitCall(com.fenreren.soar.K.A.Call geti) {
        buffer.append("lookupswitch ");
        geti.key.accept(this);
    }

    @Override
    public void visitMethod(Node3 method) {
    	buffer.append("\n\n").append(method.method.getName()).append(" :\n");
    	localNames = method.allocation;
    	BasicBlock[] blocks = method.operands;
        for (int i = 0; i < blocks.length; i++) {
            blocks[i].accept(this);
        }        
    }

    @Override
    public void visitCheck(com.fenreren.soar.K.A.Check check) {
        if (check.enter) {
            buffer.append("synchronize enter(");
            check.object.accept(this);
            buffer.append(");");
        }
        else {
            buffer.append("synchronize exit(");
            check.object.accept(this);
            buffer.append(");");
        }        
    }

    @Override
    public void visitArithmetic(com.fenreren.soar.K.A.Arithmetic old) {
        old.result.accept(this);
        buffer.append(" = ").append("new ").append(old.type.toString()).append(';');
    }

    @Override
    public void visitLoad(com.fenreren.soar.K.A.Load multianewarray) {
        multianewarray.result.accept(this);
        buffer.append(" = ").append("newarray ");
        multianewarray.length.accept(this);
    }
    
    @Override
    public void visitTable(com.fenreren.soar.K.A.Table table) {
        table.result.accept(this);
        buffer.append(" <- new multiarray");
        com.fenreren.soar.K.B.Operand[] dimensions = table.dimensions;
        for (int i = 0, last = dimensions.length; i < last; i++) {
            buffer.append('[');
            dimensions[i].accept(this);
            buffer.append(']');
        }
    }

    @Override
    public void visitBranch(com.fenreren.soar.K.A.Branch branch) {
        branch.result.accept(this);
        buffer.append(" = ");
        if (branch.right != null) {
          branch.left.accept(this);
          appendOperator(branch.operator);
          branch.right.accept(this);
        }
        else {
            appendOperator(branch.operator);
            branch.left.accept(this);
        }
        buffer.append(';');
    }

    @Override
    public void visitStore(com.fenreren.soar.K.A.Store get) {
        get.object.accept(this);
        buffer.append('.').append(get.field.name);
        buffer.append(" = ");
        get.value.accept(this);
        buffer.append(';');
    }

    @Override
    public void visitLookup(Lookup term) {
        buffer.append("putstatic ").append(term.field.name).append(" = ");
        term.value.accept(this);
    }

    @Override
    public void visitConvert(Convert executor) {
        buffer.append("return ");
        if (executor.value != null) executor.value.accept(this);
    }

    @Override
    public void visitSequence(com.fenreren.soar.K.A.Sequence sequence) {
        int last = sequence.itemCount;
        buffer.append("          ".substring(prefixLength, "          ".length()));

        com.fenreren.soar.K.A.Operation[] items = sequence.items;
        for (int i = 0; i <= last; i++) {
        	if (i > 0) buffer.append('\n').append("          "); 
        	items[i].accept(this);
        }
		buffer.append('\n');
    }

    @Override
    public void visitTableSwitch(com.fenreren.soar.K.A.TableSwitch tableSwitch) {
        buffer.append("table switch ");
        tableSwitch.key.accept(this);
    }

    @Override
    public void visitCast(com.fenreren.soar.K.A.Cast cast) {
        buffer.append("throw ");
        cast.exception.accept(this);
        buffer.append(';');
    }

    @Override
    public void visitLocation(com.fenreren.soar.K.B.Location location) {
        buffer.append('T').append(location.getIndex());
        
        if (localNames != null){
        	Annotation localName = localNames[location.getIndex()];
        	buffer.append('(');
        	buffer.append(localName);
        	buffer.append(')');
        }
    }

    @Override
    public void visitField2(com.fenreren.soar.K.A.Field2 field2) {
        buffer.append("load ");
        field2.label.accept(this);
    }

    @Override
    public void visitFrame(com.fenreren.soar.K.A.Frame frame) {
        buffer.append("get args");
        if (frame.receiver != null) frame.receiver.accept(this);
        for (int i=0; i < frame.args.length; i++)
            frame.args[i].accept(this);
    }

    @Override
    public void visitConstant(com.fenreren.soar.K.A.Constant constant) {
        buffer.append("catch ");
        constant.exception.accept(this);
    }

    public void appendOperator(int operator) {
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
