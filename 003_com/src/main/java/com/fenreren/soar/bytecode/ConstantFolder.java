/*
 * Builds IR nodes from bytecode like its parent translator, but keeps constants out of the operand
 * slots that are not meant to receive them. Before a switch, field access, array access,
 * instanceof, non-void return, static store or new array reaches the base visitor, a constant on
 * top of the stack is replaced with a fresh temporary, which materializeOperand fills through a
 * Length node appended to the current block. Comparisons are rearranged so that any constant is on
 * the right; a constant whose neighbours are also of kind 8 then yields a Range node or a
 * comparison with the bound moved by one. Arithmetic keeps an integer constant only on the right
 * of a few operators, and invoke nodes matching a set owner, name and descriptor are pointed at
 * the context's replacement method.
 */
package com.fenreren.soar.bytecode;

import com.fenreren.soar.ConstantPool;
import com.fenreren.soar.Environment;
import com.fenreren.soar.liveness.InterferenceBuilder;
import com.fenreren.soar.context.Context;
import com.fenreren.soar.errors.CompilerError;
import com.fenreren.soar.ir.nodes.Length;
import com.fenreren.soar.ir.nodes.Operation;
import com.fenreren.soar.ir.nodes.Range;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.nodes.Value;
import com.fenreren.soar.ir.operands.Constant;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Method translator that folds constant operands where it can and
 * materializes the others into temporaries.
 */
public class ConstantFolder extends MethodTranslator {
	
	/** Declaring class matched in invoke nodes. */
	public RuntimeClass unknownType;
	
	/** Method name matched in invoke nodes. */
	public char[] sourceChars;
	
	/** Method signature matched in invoke nodes. */
	public char[] targetChars;
	
	/**
	 * Constructor.
	 * 
	 * @param env
	 *            the current environment
	 */
	public ConstantFolder (Environment env) {
		super (env);
		this.unknownType = ClassLoader.UNKNOWN_TYPE;

		ConstantPool cp = env.getConstantPool ();
		// visitInvoke compares these arrays with ==, so a method matches only when its name and
		// descriptor are these very array instances.
		sourceChars = cp.sourceChars;
		targetChars = cp.targetChars;
	}

	// Moves the popped operand into a new temporary, converting a constant to the temporary's type
	@Override
	public void visitConversion (Instruction insn) {
		Operand value = stack.pop ();
		Location temp = newTemp (kindOf (insn));
		if (value.isConstant ()) {
			// The constant is converted to the temporary's type so the move carries a value of
			// that type; source types that convertConstant does not handle come back unchanged.
			value = convertConstant ((Constant) value, temp.type);
		}
		Length move = new Length (temp, value, insn.offset);
		stack.push (temp);
		block.add (move);
	}
	
	//------------------------------------------------------------------------------
	// Conversions
	//------------------------------------------------------------------------------
	
	// Converts a constant to the given type code; unsupported pairs are returned unchanged.
	protected Constant convertConstant (Constant constant, byte targetType) {
		// Starting from the input means any target or source type not listed below returns the
		// original constant.
		Constant result = constant;
		switch (targetType) {
			case 5:
				result = constantOf ((byte) 5, (char) constant.value); 
				break;
			case 6:
				// Types 8 to 11 hold plain integer values and are cast directly, while type 7
				// holds the bits of a double and must be decoded with Double.longBitsToDouble
				// first.
				if (constant.type == 8 || constant.type == 9 || constant.type == 10 || constant.type == 11) { 
					result = constantOf ((byte) 6, Float.floatToIntBits ((float) constant.value)); 
				} else if (constant.type == 7) { 
					result = constantOf ((byte) 6, Float.floatToIntBits ((float) Double.longBitsToDouble (constant.value))); 
				} 
				break;
			case 7:
				if (constant.type == 8 || constant.type == 9 || constant.type == 10 || constant.type == 11) { 
					result = constantOf ((byte) 7, Double.doubleToLongBits ((double) constant.value)); 
				} else if (constant.type == 6) { 
					result = constantOf ((byte) 7, Double.doubleToLongBits ((double) Float.intBitsToFloat ((int) constant.value))); 
				} 
				break;
			case 8:
				result = constantOf ((byte) 8, (byte) constant.value); 
				break;
			case 9:
				result = constantOf ((byte) 9, (short) constant.value); 
				break;
			case 10:
				if (constant.type == 11) { 
					// The cast keeps the low 32 bits, so a type 11 value of 4294967301 becomes 5.
					result = constantOf ((byte) 10, (int) constant.value); 
				} else if (constant.type == 6) { 
					result = constantOf ((byte) 10, (int) Float.intBitsToFloat ((int) constant.value)); 
				} else if (constant.type == 7) { 
					result = constantOf ((byte) 10, (int) Double.longBitsToDouble (constant.value)); 
				} 
				break;
			case 11:
				if (constant.type == 6) { 
					result = constantOf ((byte) 11, (long) Float.intBitsToFloat ((int) constant.value)); 
				} else if (constant.type == 7) { 
					result = constantOf ((byte) 11, (long) Double.longBitsToDouble (constant.value)); 
				} 
				break;
			default:
				break;
		}
		return result;
	}

	//------------------------------------------------------------------------------
	// Operations
	//------------------------------------------------------------------------------
	
	// Dispatches on the type of the first operand
	@Override
	protected Value newValue (int op, Operand left, Operand right, boolean strict, int position) {
		Value v;
		// Operands of type 3 go through foldOneSided, which only swaps or materializes; all other
		// types may be turned into ranges by foldBinary.
		if (left.type == 3) {
			v = foldOneSided (op, left, right, strict, position);
		}
		else {
			v = foldBinary (op, left, right, strict, position);
		}
		return v;
	}
	
	protected Value foldBinary (int op, Operand left, Operand right, boolean strict, int position) {
		if (left.isConstant () && right.isConstant ()) {
			// With two constants the left one becomes a temporary, so at most one constant remains
			// and it ends up on the right.
			left = materializeOperand (left, position);
		}
		if (left.isConstant()) {
			// Keep the constant on the right
			Operand swap = left; left = right; right = swap;
			// invertOp throws CompilerError code 45 for any operator outside 13 to 18, so a
			// constant on the left is only accepted for those comparisons.
			op = invertOp (op);
		}
		if (right.isConstant()) {
			Constant constant = (Constant) right;
			// A zero constant is passed to the base translator as it is, without building a range.
			if (constant.value == 0) {
				return super.newValue (op, left, right, strict, position);
			}
			return foldWithImmediate (op, left, constant, strict, position);
		}
		
		// Normalize operators 14 and 16 by swapping the operands
		if (op == 14 || op == 16) {
			Operand swap = left; left = right; right = swap;
			op = invertOp (op);
		}
		return super.newValue (op, left, right, strict, position);
	}
	
	// Turns comparisons against a constant into ranges, shifting the bound where possible
	protected Value foldWithImmediate (int op, Operand left, Constant constant, boolean strict, int position) {
		// Strict operations skip this. Operator 14 against 5 becomes operator 16 against 6,
		// operator 13 against 5 becomes operator 15 against 4, and any other operator yields a
		// Range node.
		if (isTrivialRange (constant) && !strict) {
        	if (op == 14) {
        		Constant neighbour = constantOf (constant.type, constant.value + 1);
        		if (isTrivialRange (neighbour)) {
        			return super.newValue (16, left, neighbour, strict, position);
        		}
        	} else if (op != 13) {
        		return new Range (op, left, constant, position);
        	} else {
        		Constant neighbour = constantOf (constant.type, constant.value - 1);
        		if (isTrivialRange (neighbour)) {
        			return super.newValue (15, left, neighbour, strict, position);
        		}
        	}
		}
		// With the constant now in a temporary, foldBinary takes its two-location path, so this
		// call does not come back here.
		return foldBinary (op, left, materializeOperand (constant, position), strict, position);
	}
	
	// True when the constant and both its neighbours are of kind 8
	protected boolean isTrivialRange (Constant constant) {
		Constant next = constantOf (constant.type, constant.value + 1);
		Constant previous = constantOf (constant.type, constant.value - 1);
		// Checking both neighbours makes sure the plus-one and minus-one bounds built in
		// foldWithImmediate are still of kind 8.
		return (constant.getKind () == 8 && next.getKind () == 8 && previous.getKind () == 8);
	}
	
	// Materializes or swaps away a constant first operand
	protected Value foldOneSided (int op, Operand left, Operand right, boolean strict, int position) {
		if (left.isConstant()) {
			Constant constant = (Constant) left; 
			if (right.isConstant()) {
				left = materializeOperand (left, position);
			} else {
				// The operands are swapped here but the operator is kept as it is.
				Operand swap = left; left = right; right = swap;
			}
		}
		return super.newValue (op, left, right, strict, position);
	}
	
	// Operator giving the same result when the operands are swapped
	public int invertOp (int op) {
		// Each comparison maps to its mirror: 13 and 14 swap, 15 and 16 swap, and 17 and 18 map to
		// themselves.
		switch (op) {
			case 13: op = 14; break;
			case 14: op = 13; break;
			case 15: op = 16; break;
			case 16: op = 15; break;
			case 17: op = 17; break;
			case 18: op = 18; break;
			default: throw new CompilerError ().withCode (45);
		}
		return op;
	}
	
	//------------------------------------------------------------------------------
	// Load propagation
	//------------------------------------------------------------------------------
	
	@Override
	protected Operation newOperation (int op, Location target, Operand left, Operand right, int position) {
		if (right == null) {
			// A unary operation never keeps a constant operand.
			if (left.isConstant ()) {
				left = materializeOperand (left, position); 
			}
			return super.newOperation (op, target, left, right, position);
		} else {
			if (left.isConstant() && right.isConstant()) {
				left = materializeOperand (left, position); 
			}
			byte type = target.type;
			// For target types 7, 6 and 11, or when a constant is not of kind 8, every constant
			// operand is materialized.
			if (type == 7 || type == 6 || type == 11 || !isIntegerPair (left, right)) {
				return foldLoadOperands (op, target, left, right, position);
			}
			// These operators never keep a constant operand on either side.
			if (op == 5 || op == 8 || op == 11 || op == 10) {
				return foldLoadOperands (op, target, left, right, position);
			}
			if (left.isConstant()) {
				if (op == 1 || op == 3 || op == 9) {
					// Operators 1, 3 and 9 are called again with their operands swapped, so the
					// constant lands on the right and reaches the branch below.
					return newOperation (op, target, right, left, position);
				} else {
				    return foldLoadOperands (op, target, left, right, position);
				}
			} else if (right.isConstant()) {
				if (op == 2) {
					// Operator 2 with a constant is rewritten as operator 1 with the negated
					// constant, so subtracting 7 becomes adding -7; the recursive call then goes
					// to the base translator.
					return newOperation (1, target, left, constantOf (right.type, -((Constant) right).value), position);
				} else {
					return super.newOperation (op, target, left, right, position);
			    }
			} else {
				return super.newOperation (op, target, left, right, position);
			}
		}
	}

	protected Operation foldLoadOperands (int op, Location target, Operand left, Operand right, int position) {
		if (left.isConstant()) {
			left = materializeOperand (left, position);
		}
		if (right.isConstant()) {
			right = materializeOperand (right, position);
		}
		return super.newOperation (op, target, left, right, position);
	}
	
	protected boolean isIntegerPair (Operand left, Operand right) {
		// Two locations always count as a pair; only a constant whose kind is not 8 makes this
		// false.
		if (left.isConstant()) {
			if (((Constant) left).getKind () != 8) {
				return false;
			}
		}
		if (right.isConstant()) {
			if (((Constant) right).getKind () != 8) {
				return false;
			}
		}
		return true;
	}
	
	//------------------------------------------------------------------------------
	// Materializing constant operands
	//------------------------------------------------------------------------------
	
	@Override
	public void visitLookupSwitch (Instruction insn) {
		// Each visitor below pops the operand it checks, swaps a constant for a temporary and
		// pushes the result back, so the base visitor finds the stack at the same depth but
		// holding a location.
		Operand operand = stack.pop ();
		if (operand.isConstant()) {
			operand = materializeOperand (operand, insn.offset);
		}
		stack.push (operand);
		super.visitLookupSwitch (insn);
	}

	@Override
	public void visitTableSwitch (Instruction insn) {
		Operand operand = stack.pop ();
		if (operand.isConstant()) { 
			operand = materializeOperand (operand, insn.offset);
		}
		stack.push (operand);
		super.visitTableSwitch (insn);
	}

	@Override
    public void visitPutField (Instruction insn) {
		Operand operand = stack.pop ();
    	if (operand.isConstant()) {
			operand = materializeOperand (operand, insn.offset);
		}
    	stack.push (operand);
        super.visitPutField (insn);
    }
	
	@Override
	public void visitArrayStore (Instruction insn) {
		// Both top values are checked and pushed back in their original order, so the base visitor
		// sees the same stack layout; deeper entries are not touched.
		Operand top = stack.pop ();
		Operand below = stack.pop ();
    	if (below.isConstant()) {
			below = materializeOperand (below, insn.offset);
		}
    	if (top.isConstant()) {
			top = materializeOperand (top, insn.offset);
		}
    	stack.push (below);
    	stack.push (top);
		super.visitArrayStore (insn);
	}

	@Override
	public void visitArrayLoad (Instruction insn) {
		Operand operand = stack.pop ();
    	if (operand.isConstant()) {
			operand = materializeOperand (operand, insn.offset);
		}
    	stack.push (operand);
		super.visitArrayLoad (insn);
	}
	
	@Override
    public void visitGetField (Instruction insn) {
		Operand operand = stack.pop ();
    	if (operand.isConstant()) {
			operand = materializeOperand (operand, insn.offset);
		}
    	stack.push (operand);
        super.visitGetField (insn);
    }
	
	@Override
    public void visitInstanceOf (Instruction insn) {
		Operand operand = stack.pop ();
    	if (operand.isConstant()) {
			operand = materializeOperand (operand, insn.offset);
		}
    	stack.push (operand);
        super.visitInstanceOf (insn);
    }
    
	@Override
	public void visitReturn (Instruction insn) {
		// For opcode -79 the stack is left as it is; for every other return opcode the top value
		// is checked.
		if (insn.opcode != -79) {
			Operand operand = stack.pop ();
			if (operand.isConstant()) {
				operand = materializeOperand (operand, insn.offset);
			}
			stack.push (operand);
		}
		super.visitReturn (insn);
	}
	
	@Override
    public void visitPutStatic (Instruction insn) {
		Operand operand = stack.pop ();
    	if (operand.isConstant()) {
			operand = materializeOperand (operand, insn.offset);
		}
    	stack.push (operand);
        super.visitPutStatic (insn);
    }
	
	@Override
    public void visitNewArray (Instruction insn) {
		Operand operand = stack.pop ();
    	if (operand.isConstant()) {
			operand = materializeOperand (operand, insn.offset);
		}
    	stack.push (operand);
        super.visitNewArray (insn);
    }

	protected Location materializeOperand (Operand operand, int position) {
		// The temporary takes the operand's own type, and the move is added to the block before
		// the node that uses it, so the value is set first.
		Location temp = newTemp (operand.type);
		Length move = new Length (temp, operand, position);
		block.add (move);
		return temp;
	}

    // Redirects the last node to the context's replacement method when it
    // refers to the matched declaring class, name and signature
    @Override
    public void visitInvoke (Instruction insn) {
    	// The base visitor runs first so that the invoke node exists before it is inspected.
    	super.visitInvoke (insn);
    	Context ctx = (Context) context;
    	// Only when the settings are disabled and the context is optimizing is the node
    	// redirected.
    	if (!ctx.settings.enabled) {
    		if (ctx.isOptimizing ()) {
    			// itemCount is used directly as the index of the node read, and -1 skips the
    			// lookup altogether.
    			int i = block.sequence.itemCount;
    			if (i != -1) {
    				Return node = (Return) block.sequence.items [i];
    				Method method = node.method;
    				if (node.kind == 2) {
    					// Owner, name and descriptor are all compared by identity, so a node
    					// changes only when all three are the very objects stored by the
    					// constructor.
    					if (method.owner == unknownType) {
        					if (method.name == sourceChars && method.descriptor == targetChars) {
        						node.method = ctx.replacement;
        					}
        				}
    				}
    			}
    		}
    	}
    }
    
	@Override
	protected InterferenceBuilder newRegisterAllocator () {
		return super.newRegisterAllocator ();
	}
}
