/*
 * Translates the stack-based bytecode of each non-native, non-abstract method into a graph of
 * basic blocks holding IR nodes, then runs analysis passes and register allocation on that graph.
 * Class visits reach translateClass, which hands each method back to translateCode. translateCode
 * sets up argument ranges and exception edges, then walks every block and dispatches each
 * instruction to a visit method that pops and pushes operands on a simulated OperandStack and
 * appends nodes to the current block. The fields frame, block and stack are shared by all visit
 * methods; a null stack marks that the previous instruction ended the block with no fall-through.
 * Where several paths reach one block, mergeStates reconciles their stacks by inserting copies
 * into a common temporary.
 */
package com.fenreren.soar.bytecode;

import com.fenreren.soar.Environment;
import com.fenreren.soar.errors.BytecodeException;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.soar.ir.BasicBlock;
import com.fenreren.soar.ir.BlockNumbering;
import com.fenreren.soar.ir.BlockProfiler;
import com.fenreren.soar.ir.ClassVisitor;
import com.fenreren.soar.ir.FlowAnalyzer;
import com.fenreren.soar.ir.FlowEdge;
import com.fenreren.soar.ir.MethodNode;
import com.fenreren.soar.ir.OperandStack;
import com.fenreren.soar.ir.BlockMarker;
import com.fenreren.soar.ir.TargetCollector;
import com.fenreren.soar.ir.nodes.Allocate;
import com.fenreren.soar.ir.nodes.Arithmetic;
import com.fenreren.soar.ir.nodes.Bounds;
import com.fenreren.soar.ir.nodes.Call;
import com.fenreren.soar.ir.nodes.Branch;
import com.fenreren.soar.ir.nodes.Cast;
import com.fenreren.soar.ir.nodes.Compare;
import com.fenreren.soar.ir.nodes.Check;
import com.fenreren.soar.ir.nodes.Convert;
import com.fenreren.soar.ir.nodes.Frame;
import com.fenreren.soar.ir.nodes.Goto;
import com.fenreren.soar.ir.nodes.Invoke;
import com.fenreren.soar.ir.nodes.Length;
import com.fenreren.soar.ir.nodes.Load;
import com.fenreren.soar.ir.nodes.Jump;
import com.fenreren.soar.ir.nodes.LabelNode;
import com.fenreren.soar.ir.nodes.Lookup;
import com.fenreren.soar.ir.nodes.Move;
import com.fenreren.soar.ir.nodes.Operation;
import com.fenreren.soar.ir.nodes.Range;
import com.fenreren.soar.ir.nodes.Store;
import com.fenreren.soar.ir.nodes.Table;
import com.fenreren.soar.ir.nodes.Return;
import com.fenreren.soar.ir.nodes.Test;
import com.fenreren.soar.ir.nodes.Value;
import com.fenreren.soar.ir.operands.ClassConst;
import com.fenreren.soar.ir.operands.Constant;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.NamedValue;
import com.fenreren.soar.ir.operands.Operand;
import com.fenreren.soar.liveness.InterferenceBuilder;
import com.fenreren.soar.liveness.InterferenceGraph;
import com.fenreren.soar.liveness.LiveRangeSolver;

public class MethodTranslator
	extends InstructionVisitor implements ClassVisitor
{
	/**
	 * One translator is reused across classes and methods; only the block profiler comes from the
	 * shared Environment, while the marker, target collector and flow analyzer passes are created
	 * here per translator.
	 */
	public MethodTranslator(Environment context) {
		this.context = context;
		this.marker = new BlockMarker(null);
		this.targetCollector = new TargetCollector();
		this.profiler = context.getBlockProfiler();
		this.flowAnalyzer = new FlowAnalyzer(context);
	}
	@Override
	public void visitSuperClass(SuperClass clazz) {
		translateClass(clazz);
	}
	@Override
	public void visitInterface(Interface intface) {
		translateClass(intface);
	}
	@Override
	public void visitArrayClass(ArrayClassRef arrayClass) {
		/* do nothing */
	}
	/**
	 * Records the class so later loader lookups in visitCheckCast, visitNew and similar use its
	 * loader, then dispatches every method from the last array entry down to the first.
	 */
	public void translateClass(RuntimeClass clazz) {
		this.currentClass = clazz;
		Method[] methods = clazz.methods;
		for(int i = methods.length; --i >= 0;)
			methods[i].accept(this);
	}
	@Override
	public void translateCode(Method method) {
		if(method.isNative())
			return;
		if(method.isAbstract())
			return;
		MethodNode frame = this.frame = method.graph;
		byte[] types = method.argKinds;
		int i;
		LabelRef[] ranges;

		// Instance methods start the argument loop at index 1 and hold one fewer range, because
		// slot 0 is kept in frame.range with kind 3 rather than in the ranges array.
		if(!method.isStatic()) {
			/* first local is the 'this' argument 
			 * and is reserved in any case (even if unused) */
			frame.range = new LabelRef(0, (byte) 3, frame, 0);
			i = 0;
			ranges = new LabelRef[method.argSlots - 1];
		} else {
			i = -1;
			ranges = new LabelRef[method.argSlots];
		}
		// j counts the ranges actually filled, since argument kinds of 0 are skipped and get no
		// range; e.g. a static method with argKinds {10, 11, 0} gets ranges for locals 0 and 1
		// only.
		int j = -1;
		// The pre-increment makes the first index 1 for instance methods (i starts at 0) and 0 for
		// static methods (i starts at -1).
		for(int n = types.length; ++i < n;) {
			if(types[i] != 0) {
				byte kind = types[i];
				if(method.lacksLocalVariableTable()) {
					if(kind == 8 
							|| kind == 4
							|| kind == 5
							|| kind == 9)
						/* byte, boolean, char and short arguments are held as int */
						kind = 10;
				}

				ranges[++j] = new LabelRef(i, kind, frame, 0);
			}
		}
		frame.ranges = ranges;
		// The Frame node placed in the entry block carries both the argument ranges and the
		// receiver range, and the entry block becomes the current block for the handler setup that
		// follows.
		frame.block.add(new Frame(ranges, frame.range));
		block = frame.block;
		BasicBlock[] blocks = method.blocks;
		// Each exception handler entry adds an edge from its covered start..end block range to the
		// handler block, tagged with the catch type.
		for(int edgeIndex = 0, n = method.exceptionHandlerCount; edgeIndex < n; edgeIndex++) {
			BasicBlock handler = blocks[method.getHandlerPc(edgeIndex)];
			// A handler block is seeded only once, even if several table entries share it: a
			// reference temp initialised from the handler's index becomes its one-element entry
			// stack, standing for the caught exception.
			if(handler.entryStack == null) {
				Location result = newTemp((byte) 3);
				handler.add(new com.fenreren.soar.ir.nodes.Constant(result, handler.index));
				OperandStack stack = new OperandStack(this);
				stack.push(result);
				handler.setEntryStack(stack);
			}
			BasicBlock start = blocks[method.getHandlerStart(edgeIndex)];
			BasicBlock end = blocks[method.getHandlerEnd(edgeIndex)];
			RuntimeClass type = method.getCatchType(edgeIndex);
			FlowEdge edge = new FlowEdge(start, end, handler, type);
			frame.addEdge(edge);
		}
		BasicBlock[] targets = frame.operands;
		// A fresh stack sized to maxStack is installed before translating, so the entry block
		// starts with an empty operand state.
		this.stack = new OperandStack(method.maxStack, this);
		translateBlocks(method);

		// Monitor handling for synchronized methods is added only after all blocks are translated,
		// so returns inside the body jump to returnBlock instead of exiting directly.
		if(method.isSynchronized()) {
			BasicBlock unwind = method.unwindBlock;
			/* exceptions leaving the method go through the unwind block */
			if(unwind.entryStack == null) {
				Location result = newTemp((byte) 3);
				unwind.add(new com.fenreren.soar.ir.nodes.Constant(result, unwind.index));
				emitMonitor(unwind, false, 0);
				unwind.add(new Cast(result, 0));
				OperandStack stack = new OperandStack(this);
				stack.push(result);
				unwind.setEntryStack(stack);
			}
			// Indexes 1 and 2 of frame.operands are used as the monitor-enter block and the start
			// of the region covered by the unwind edge.
			frame.addEdge(new FlowEdge(targets[2], unwind, unwind, null));
			frame.addSuccessor(method.unwindBlock);
			method.unwindBlock.close();

			emitMonitor(targets[1], true, 0);

			// The single returnBlock releases the lock and then emits the Convert of the method
			// result with the declared return kind, replacing the per-return Convert that
			// unsynchronized methods get in visitReturn.
			emitMonitor(method.returnBlock, false, 0);
			Operation value = new Convert(frame.getResult(), method.returnKind, -1);
			method.returnBlock.add(value);
			frame.addSuccessor(method.returnBlock);
			method.returnBlock.close();
		}
		finishFrame(frame);
	}
	/**
	 * Runs the visitor passes over the same MethodNode in a fixed sequence, numbering blocks
	 * between the marker and target-collector passes, and finishes with register allocation; each
	 * later pass sees whatever state the earlier ones left on the graph.
	 */
	public void finishFrame(MethodNode frame) {
		frame.accept(marker);
		assignBlockNumbers(frame);
		frame.accept(targetCollector);
		frame.accept(profiler);
		frame.accept(flowAnalyzer);
		emitRegisterAllocation(frame);
	}
	/**
	 * Instance methods lock on the receiver range; static methods first load a ClassConst of the
	 * owning class into a new reference temp and lock on that, so an extra node is emitted.
	 */
	public void emitMonitor(BasicBlock block, boolean enter, int pc) {
		Method method = frame.method;
		if(!method.isStatic()) {
			block.add(new Check(frame.range, enter, pc));
		} else {
			Location receiver = newTemp((byte) 3);
			block.add(new Length(receiver, new ClassConst(method.owner), pc));
			block.add(new Check(receiver, enter, pc));
		}
	}
	/**
	 * Numbers are stored by each block's orderIndex, so a block's number comes from its position
	 * in the numbering order, not from its position in frame.operands.
	 */
	public void assignBlockNumbers(MethodNode frame) {
		BlockNumbering numbering = new BlockNumbering(context, frame);
		BasicBlock[] blocks = frame.operands;
		numbering.compute();
		int[] numbers = numbering.getNumbers();
		for(int i = blocks.length; --i>=0;) {
			BasicBlock block = blocks[i];
			block.number = numbers[block.orderIndex];
		}
	}
	/**
	 * With no variables the allocator is skipped and zero-filled size and offset arrays of
	 * context.slotCount() entries are installed instead.
	 */
	public void emitRegisterAllocation(MethodNode graph) {
		if(graph.variableCount == 0) {
			int n = context.slotCount();
			graph.sizes = new int[n];
			graph.lowOffsets = new int[n];
			graph.highOffsets = new int[n];
			return;
		}
		InterferenceBuilder problem = newRegisterAllocator();
		problem.analyze(graph);
		InterferenceGraph interference = problem.graph;
		// The negated counts are read from the builder before its reference is dropped, and
		// applied only after the solver has run.
		int[] negatedCounts = problem.negatedCounts();
		problem = null;
		LiveRangeSolver allocator = new LiveRangeSolver(graph, interference, context);
		allocator.solve();
		allocator.assignCounts(negatedCounts);
	}
	/**
	 * Subclasses can override this hook to supply a different interference builder without
	 * changing emitRegisterAllocation.
	 */
	protected InterferenceBuilder newRegisterAllocator() {
		return new InterferenceBuilder(context);
	}
	/**
	 * Blocks are translated in array order, so a block reached by a forward jump is visited after
	 * the jump has stored an entry stack on it.
	 */
	public void translateBlocks(Method method) {
		BasicBlock[] blocks = method.graph.operands;
		for(int i = 0, n = blocks.length; i < n; i++)
			translateBlock(method, blocks[i]);
	}
	/**
	 * Unreachable blocks emit nothing. If the block has recorded entry stacks they are merged with
	 * the fall-through stack; if there are none and the previous block ended without fall-through,
	 * a new empty stack is started.
	 */
	public void translateBlock(Method method, BasicBlock block) {
		if(!block.reachable)	
			return; 
		this.block = block;
		if(block.entryStack != null)
			this.stack = mergeStates(stack, block.entryStack, block.predecessorCount);
		else if(stack == null)
			stack = new OperandStack(method.maxStack, this);
		stack.block = block;
		Instruction[] instructions = method.instructions;
		// Instructions are stepped by their encoded length, from the block's first index up to but
		// excluding endIndex.
		for(int i = block.index, end = block.endIndex; i < end; 
				i += instructions[i].length()) {
			Instruction instruction = instructions[i];
			instruction.accept(this);
		}
	}
	/**
	 * base is the fall-through stack (null when the previous block did not fall through) and preds
	 * holds the entry stacks recorded by jumps. With no fall-through and count 0 the recorded
	 * stack is reused as is.
	 */
	public OperandStack mergeStates(OperandStack base, OperandStack[] preds, int count) {
		OperandStack[] states;
		if(base == null) {
			if(count == 0)
				return preds[0];
			states = new OperandStack[count + 1];
			System.arraycopy(preds, 0, states, 0, count + 1);
			base = states[0];
		}else {
			// With a fall-through stack, states[0] is base and the count+1 recorded stacks follow
			// from index 1; count is incremented so the loops below cover them all.
			states = new OperandStack[count + 2];
			System.arraycopy(preds, 0, states, 1, ++count);
			states[0] = base;
		}
		int top = base.top;
		// Every incoming stack must have the same depth as base; any mismatch is reported as a
		// bytecode error.
		for(int j = count + 1; --j >= 1; ) {
			if(top != states[j].top)
				throwMergeError(base); 
		}
		OperandStack target = new OperandStack(base);
		// A slot is merged only when some incoming stack holds a different operand object there;
		// e.g. with base [a, b] and a predecessor [a, c], slot 0 keeps a and slot 1 gets a merged
		// location.
		for(int i = top + 1; --i >= 0;) {
			Operand o = base.stack[i];
			for(int j = count + 1; --j >= 1;) {
				if(o == states[j].stack[i])
					continue;
				target.stack[i] = mergeValueSlot(states, i);
				break;
			}
		}
		return target;
	}
	/**
	 * At most one incoming state may have no block; its operand is reused as the merge target, so
	 * it must be a Location. Otherwise a new temp of the merged kind is created.
	 */
	protected Location mergeValueSlot(OperandStack[] states, int slot) {
		int nullCount = 0;
		OperandStack nullState = null;
		for(int i = states.length; --i >= 0; ) {
			if(states[i].block == null) {
				nullState = states[i];
				++nullCount;
			}
		}
		Location result;
		if(nullCount > 0) {
			if(nullCount > 1)
				throw new UnsupportedOperation().withCode(46);
			result = (Location)nullState.stack[slot];
		} else {
			byte kind = mergeTypeSlot(states, slot);
			result = newTemp(kind);
		}
		// Every state that has a block gets a Length node appended, from its own value in this
		// slot into the shared result, so each path leaves the same location filled.
		for(int j = states.length; --j >= 0;) {
			BasicBlock block = states[j].block;
			if(block != null)
				block.add(new Length(result, states[j].stack[slot], -1));
		}
		return result;
	}
	/**
	 * Starts from the kind in states[0] and folds in each other state. Kinds 3, 6, 7 and 11 must
	 * match exactly. Mixed 8, 9 and 5 widen, e.g. 8 with 9 gives 9 and 5 with 9 gives 10. Kind 4
	 * is accepted against another kind only while every operand seen is constant-like; any other
	 * mismatch throws.
	 */
	protected byte mergeTypeSlot(OperandStack[] states, int slot) {
		byte kind = states[0].stack[slot].type;
		boolean constants = isConstantLike(states[0].stack[slot]) ;
		for(int i = states.length; --i >= 1;) {
			OperandStack stack = states[i];
			Operand op = stack.stack[slot];
			constants &= isConstantLike(op);
			/* small integer kinds that disagree are widened to int (10) */
			ifail: {
				// op.type is the incoming kind and kind is the running result; continue keeps or
				// updates kind for the next state, while break ifail or falling out of the block
				// ends in a merge error.
				switch(op.type) {
				case 3:
				case 6:
				case 7:
				case 11:
					if(kind == op.type)
						continue;
					break ifail;
				case 4:
					if(kind != 4 && !constants) {
						throwMergeError(stack);
						continue;
					}
					kind = 4;
					continue;
				case 5:
					if(kind != 8 && kind != 9) {
						if(kind != 10 && kind != 5) {
							throwMergeError(stack);
							break;
						}
						continue;
					}
					kind = 10;
					continue;
				case 8:
					if(kind != 8 && kind != 9 && kind != 10) {
						if(kind == 5) {
							kind = 10;
							continue;
						}
						throwMergeError(stack);
					}
					continue;
				case 9:
					if(kind == 8) {
						kind = 9;
						continue;
					}
					if(kind != 9 && kind != 10) {
						if(kind == 5) {
							kind = 10;
							continue;
						}
						throwMergeError(stack);
					}
					continue;
				// Kind 10 falls through to the shared check below: it widens 8, 9 or 5 to 10,
				// keeps 10, and keeps 4 only when all operands so far are constant-like.
				case 10:
					break;
				default:
					break ifail;
				}
				if(kind != 8 && kind != 9 && kind != 5) {
					if(kind == 10 || kind == 4 && constants)
						continue;
					throwMergeError(stack);
					continue;
				}
				kind = 10;
				continue;
			}
			throwMergeError(stack);
		}
		return kind;
	}
	/**
	 * Kind 4 operands and int operands that are not constants count as constant-like; an int
	 * constant counts only when its value is 0 or 1, and every other kind does not.
	 */
	private static boolean isConstantLike(Operand operand) {
		if(operand.type == 4)
			return true;
		if(operand.type == 10) {
			if(operand.isConstant()) {
				Constant c = (Constant)operand;
				return c.value == 0L || c.value == 1L;
			}
			return true;
		}
		return false;
	}
	/**
	 * The error is located by the current method's name and the end index of the offending stack's
	 * block.
	 */
	public void throwMergeError(OperandStack stack) {
		throw new BytecodeException().at(frame.getName(), stack.block.endIndex);
	}
	/**
	 * Float and double constants are interned in the context's constant pool and the returned
	 * Constant holds the pool index instead of the raw bits; other kinds keep the value unchanged,
	 * e.g. fconst_1 passes the bits of 1.0f and stores the index addFloat returns.
	 */
	protected Constant constantOf(byte kind, long value) {
		if(kind == 6) {
			float f = Float.intBitsToFloat((int)value);
			value = context.getConstantPool().addFloat(f);
		}else if(kind == 7) {
			double d = Double.longBitsToDouble(value);
			value = context.getConstantPool().addDouble(d);
		}
		return new Constant(kind, value);
	}
	protected Operand loadConstantFromPool(int index, int pc) {
		return loadConstantEntry(frame.method.owner, index, pc);
	}
	/**
	 * Numeric entries become plain Constant operands without emitting a node; kind 3 entries are
	 * either an interned string symbol registered as an attribute of the method, or a ClassConst,
	 * and are materialised into a new reference temp by a Length node in the current block.
	 */
	protected Operand loadConstantEntry(RuntimeClass clazz, int index, int pc) {
		byte kind = ConstantReader.loadKind(clazz, index);
		switch(kind) {
		case 6:
		case 10:
			return constantOf(kind, ConstantReader.intValue(clazz, index));
		
		case 7:
		case 11:
			return constantOf(kind, ConstantReader.longValue(clazz, index));
			
		case 3:
			Constant operand;
			switch(ConstantReader.tagAt(clazz, index)) {
			case 8:
				char[] chars = ConstantReader.utf8(clazz, index);
				Symbol constant = context.getNameTable().intern(chars);
				frame.method.addAttribute(constant);
				operand = new NamedValue(constant);
				break;
			case 7:
				RuntimeClass type = ConstantReader.classRef(clazz, index);
				operand = new ClassConst(type);
				break;
			default:
				throw new BytecodeException().withMessage(clazz.toString());
			}
			Location result = newTemp((byte) 3);
			Length inst = new Length(result, operand, pc);
			block.add(inst);
			return result;
			
		default:
			throw new BytecodeException().withMessage(clazz.toString());
		}
	}
	/**
	 * All temporaries are variables of the current frame, so they are only valid while frame
	 * points to the method being translated.
	 */
	public Location newTemp(byte kind) {
		return frame.newVariable(kind);
	}
	@Override
	public void visitNop(Instruction inst) {
	}
	@Override
	public void visitStackOperation(Instruction inst) {
		switch(inst.opcode) {
		// Even a discarded value is copied into a new temp of its own kind by a Length node rather
		// than being dropped silently.
		case 87: /* pop */
			Operand operand = stack.pop();
			Location result = newTemp(operand.type);
			block.add(new Length(result, operand, inst.offset));
			break;
		case 88: /* pop2 */
			stack.emitPop2(block, inst.offset);
			break;
		case 89: /* dup */
			stack.emitDuplicate(block, inst.offset);
			break;
		case 90: /* dup_x1 */
			stack.emitDupX1(block, inst.offset);
			break;
		case 91: /* dup_x2 */
			stack.emitDupX2(block, inst.offset);
			break;
		case 92: /* dup2 */
			stack.emitDup2(block, inst.offset);
			break;
		case 93: /* dup2_x1 */
			stack.emitDup2X1(block, inst.offset);
			break;
		case 94: /* dup2_x2 */
			stack.emitDup2X2(block, inst.offset);
			break;
		// swap only reorders the simulated stack and emits no node; opcodes not listed here are
		// ignored.
		case 95: /* swap */
			stack.swap();
			break;
		default:
			break;
		}
	}
	@Override
	public void visitLoad(Instruction inst){
		int index = localIndexOf(inst);
		// Each load gets a new range at this instruction's offset, and that range object itself is
		// what is pushed, after a LabelNode is added for it.
		LabelRef range = frame.newRange(inst.offset, index, inst.opcode);
		LabelNode load = new LabelNode(range, inst.offset);
		block.add(load);
		stack.push(range);
	}
	@Override
	public void visitConstant(Instruction inst) {
		Operand operand = null;
		// A null reference is a kind 3 Constant with value 0 copied into a new temp, so the pushed
		// operand is a Location, unlike the numeric constants below.
		if( inst.opcode == 1) { /* aconst_null */
			Constant nullValue = constantOf((byte) 3, 0L);
			Location result = newTemp((byte) 3);
			Length inst2 = new Length(result, nullValue, inst.offset);
			block.add(inst2);
			stack.push(result);
			return;
		} else if( inst.opcode >= 2
				&& inst.opcode <= 8) { /* iconst_m1 .. iconst_5 */
			// Subtracting 3 maps opcodes 2..8 to the values -1..5, e.g. opcode 4 pushes 1.
			int constant = inst.opcode - 3;
			operand = constantOf((byte) 10, constant);
		} else if( inst.opcode >= 9
				&& inst.opcode <= 10) { /* lconst_0, lconst_1 */
			int constant = inst.opcode - 9;
			operand = constantOf((byte) 11, (long)constant);
		} else if( inst.opcode >= 11
				&& inst.opcode <= 13) { /* fconst_0 .. fconst_2 */
			float value = (float)(inst.opcode - 11);
			operand = constantOf((byte) 6, Float.floatToIntBits(value));
		} else if( inst.opcode >= 14
				&& inst.opcode <= 15) { /* dconst_0, dconst_1 */
			double value = (double)(inst.opcode - 14);
			operand = constantOf((byte) 7, Double.doubleToLongBits(value));
		} else {
			switch(inst.opcode) {
			case 16: /* bipush */
				// bipush and sipush keep their narrow kinds 8 and 9 rather than int, which is why
				// mergeTypeSlot has to widen mixed small kinds.
				int value = inst.readByte(1);
				operand = constantOf((byte) 8, value);
				break;
			case 17: /* sipush */
				value = inst.readShort(1);
				operand = constantOf((byte) 9, value);
				break;
			// The three ldc forms differ only in index width, one unsigned byte or two, and all
			// resolve through the current method's owner.
			case 18: /* ldc */
				int index = inst.readUnsignedByte(1);
				operand = loadConstantFromPool(index, inst.offset);
				break;
			case 19: /* ldc_w */
				index = inst.readUnsignedShort(1);
				operand = loadConstantFromPool(index, inst.offset);
				break;
			case 20: /* ldc2_w */
				index = inst.readUnsignedShort(1);
				operand = loadConstantFromPool(index, inst.offset);
				break;
			default:
				throw new UnsupportedOperation().withCode(46);
			}
		}
		stack.push(operand);
	}
	@Override
	public void visitStore(Instruction inst)  {
		int index = localIndexOf(inst);
		Operand operand = stack.pop();
		// The stored range starts after the store instruction, e.g. a one-byte store at offset 10
		// starts its range at 11, so loads at or before the store still see the earlier
		// definition.
		LabelRef range = frame.newRange(inst.offset + inst.length(), index, inst.opcode);
		Length length = new Length(range, operand, inst.offset);
		block.add(length);
	}
	
	@Override
	public void visitArrayLoad(Instruction inst) {
		byte kind = kindOf(inst);
		OperandStack stack = this.stack;
		// The index is on top, so it is popped before the array base; the base is cast to
		// Location, so it must already be a variable rather than a constant.
		Operand index = stack.pop();
		Location base = (Location)stack.pop();
		Location result = newTemp(kind);
		stack.push(result);
		Jump load = new Jump(base, index, result, kind, inst.offset);
		block.add(load);
	}
	@Override
	public void visitArrayStore(Instruction inst) {
		byte kind = kindOf(inst);
		OperandStack stack = this.stack;
		// Pop order follows the stack layout: value first, then index, then base.
		Operand value = stack.pop();
		Operand index = stack.pop();
		Location base = (Location)stack.pop();
		Goto store = new Goto(base, index, value, kind, inst.offset);
		block.add(store);
	}
	@Override
	public void visitBinaryOperation(Instruction inst) {
		int op = 0;
		switch(inst.opcode) {
		// Opcodes above 127 are stored as signed bytes, so for example ior appears as -128 here.
		case -128: case -127: /* ior, lor */
			op = 11; break;
		case -126: case -125: /* ixor, lxor */
			op = 10; break;
		case -108: /* lcmp */
			op = 12; break;
		case -107: case -105: /* fcmpl, dcmpl */
			op = 19; break;
		case -106: case -104: /* fcmpg, dcmpg */
			op = 20; break;
		case 96: case 97: case 98: case 99: /* add */
			op = 1; break;
		case 100: case 101: case 102: case 103: /* sub */
			op = 2; break;
		case 104: case 105: case 106: case 107: /* mul */
			op = 3; break;
		case 108: case 109: case 110: case 111: /* div */
			op = 4; break;
		case 112: case 113: case 114: case 115: /* rem */
			op = 5; break;
		case 120: case 121: /* ishl, lshl */
			op = 6; break;
		case 122: case 123: /* ishr, lshr */
			op = 7; break;
		case 124: case 125: /* iushr, lushr */
			op = 8; break;
		case 126: case 127: /* iand, land */
			op = 9; break;
		default:
			break;
		}
		// kindOf gives int for the comparison opcodes, so lcmp and the float/double comparisons
		// push an int result regardless of their operand kinds.
		byte kind = kindOf(inst);
		Location result = newTemp(kind);
		OperandStack stack = this.stack;
		// The right-hand operand is on top and is popped first, so operand1 keeps the left-hand
		// position.
		Operand operand2 = stack.pop();
		Operand operand1 = stack.pop();
		stack.push(result);
		Operation operation = newOperation(op, result, operand1, operand2, inst.offset);
		block.add(operation);
	}
	@Override
	public void visitUnaryOperation(Instruction inst) {
		Operation operation = null;
		switch(inst.opcode) {
		// iinc reads the same local as its source and defines a new range for it at the same
		// offset, then adds the increment as a constant of the local's kind.
		case -124: { /* iinc */
			int index = localIndexOf(inst);
			LabelRef source = frame.newRange(inst.offset, index, inst.opcode);
			LabelRef result = frame.newRange(inst.offset, index, inst.opcode);
			short inc;
			// Without wide the increment is a signed byte at offset 2; with wide it is a signed
			// short at offset 3, following the two-byte index.
			if(!inst.wide)
				inc = (short)inst.readByte(2);
			else
				inc = inst.readShort(3);
			Constant operand2 = constantOf(result.type, inc);
			LabelNode load = new LabelNode(source, inst.offset);
			block.add(load);
			operation = newOperation(1, result, source, operand2, inst.offset);
			break;
		}
		case 116:
		case 117:
		case 118:
		case 119: { /* ineg, lneg, fneg, dneg */
			Operand operand = stack.pop();
			Location result = newTemp(kindOf(inst));
			// Negation uses operation code 2 with no second operand.
			operation = newOperation(2, result, operand, null, inst.offset);
			stack.push(result);
			break;
		}
		default:
			break;
		}
		block.add(operation);
	}
	/**
	 * This is an 'abstract factory' method
	 */
	protected Operation newOperation(int code, Location result, Operand operand1, Operand operand2, int pc) {
		// Subclasses override this to produce a different node for every arithmetic operation
		// built here and in visitUnaryOperation.
		return new Branch(code, result, operand1, operand2, pc);
	}
	@Override
	public void visitConversion(Instruction inst) {
		Operand operand = stack.pop();
		Location result = newTemp(kindOf(inst));
		Length length = new Length(result, operand, inst.offset);
		stack.push(result);
		block.add(length);
	}
	@Override
	public void visitReturn(Instruction inst) {
		// -79 is the void return; every other return first copies the popped value into the
		// frame's single result location.
		if( inst.opcode != -79) { /* not a void return */
			Operand operand = stack.pop();
			Location result = frame.getResult();
			Length length = new Length(result, operand, inst.offset);
			block.add(length);
		}
		// Synchronized methods end the block with a jump to the shared returnBlock so the monitor
		// exit and final Convert are emitted once there, in translateCode.
		if(frame.method.isSynchronized()) {
			Value value = new Value(inst.offset);
			block.tail = value;
			block.close();
			BasicBlock target =frame.method.returnBlock;  
			value.setTarget(target);
			target.addPredecessor(block);
			stack = null;
			return;
		}
		byte resultKind = frame.method.returnKind;
		Operation value = new Convert(frame.getResult(), resultKind, inst.offset);
		block.add(value);
		block.close();
		frame.addSuccessor(block);
		// Clearing the stack tells translateBlock that the next block has no fall-through state.
		stack = null;
	}
	@Override
	public void visitArrayLength(Instruction inst) {
		Operand operand = stack.pop();
		// The kind of the length result is supplied by the context instead of being fixed here.
		Location result = newTemp(context.getArrayLengthKind());
		Test test = new Test(result, operand,  inst.offset);
		stack.push(result);
		block.add(test);
	}
	@Override
	public void visitThrow(Instruction inst) {
		// A throw ends the block: the thrown operand goes into a Cast node, the block is closed
		// and registered as a frame successor, and no stack falls through.
		Operand operand = stack.pop();
		Cast value = new Cast(operand, inst.offset);
		block.add(value);
		block.close();
		frame.addSuccessor(block);
		stack = null;
	}
	@Override
	public void visitMonitor(Instruction inst) {
		Operand operand = stack.pop();
		// -62 is monitorenter; any other opcode routed here is treated as a monitor exit.
		boolean value = inst.opcode == -62; /* monitorenter */
		Check check = new Check(operand, value, inst.offset);
		block.add(check);
	}
	@Override
	public void visitConditionalBranch(Instruction inst) {
		int condition = conditionOf(inst);
		Operand operand1 = null;
		Operand operand2 = null;
		switch(inst.opcode) {
		case -103:
		case -102:
		case -101:
		case -100:
		case -99:
		// Single-operand tests compare against a zero constant of the operand's own kind.
		case -98:{ /* ifeq .. ifle: compare against zero */
				operand1 = stack.pop();
				operand2 = constantOf(operand1.type, 0L);
			}
			break;
		case -97:
		case -96:
		case -95:
		case -94:
		case -93:
		case -92:
		case -91:
		case -90: { /* if_icmpeq .. if_acmpne */
				// Two-operand tests pop the right operand first so operand1 stays the left one.
				operand2 = stack.pop();
				operand1 = stack.pop();	
			}
			break;
		case -58:
		case -57:{ /* ifnull, ifnonnull */
				operand1 =  stack.pop();
				// Null tests compare against the context's null value as a kind 3 constant instead
				// of a literal 0.
				operand2 = constantOf((byte) 3, context.getNullValue());
			}
			break;
		default:
			break;
		}
		// The 16-bit offset is relative to this instruction; zero or negative offsets are flagged
		// as backward for newValue.
		short w = inst.readShort(1);
		int targetIndex = inst.offset + w;
		Value value = newValue(condition, operand1, operand2, w <= 0, inst.offset);
		block.tail = value;
		BasicBlock target = frame.method.blocks[targetIndex];
		// Only forward targets receive a copy of the stack as an entry state. The block is neither
		// closed nor is its stack cleared, so the fall-through path continues with the same stack.
		if(w > 0) {
			OperandStack targetStack = new OperandStack(stack);
			target.setEntryStack(targetStack);
		}
		value.setTarget(target);
		target.addPredecessor(block);
	}
	/**
	 * This is an abstract factory method 
	 */
	protected Value newValue(int condition, Operand operand1, Operand operand2, boolean backward, int pc) {
		return new Range(condition, operand1, operand2, pc);
	}
	@Override
	public void visitGoto(Instruction inst) {
		int w;
		// goto carries a 16-bit offset and the wide form a 32-bit one, both relative to this
		// instruction.
		if(inst.opcode == -89) /* goto */
			w = inst.readShort(1);
		else
			w = inst.readInt(1);
		Value value = new Value(inst.offset);
		block.tail = value;
		block.close();
		BasicBlock target = inst.method.blocks[inst.offset + w];
		if(w > 0) {
			// The live stack object is handed to a forward target without copying because
			// this.stack is cleared right after and nothing else uses it.
			target.setEntryStack(stack);
		}
		value.setTarget(target);
		target.addPredecessor(block);
		stack = null;
	}
	@Override
	public void visitGetStatic(Instruction inst){
		Operation operation;
		char index = inst.readUnsignedShort(1);
		FieldInfo field = context.getResolver().resolveField(frame.method, index, true);
		Location result = newTemp(Descriptors.kindOf(field.descriptor));
		// A field with a constant value and a nonzero constant index is read from the field
		// owner's constant pool instead of emitting a Move on the field.
		if(field.hasConstantValue() && field.constantIndex != 0) {
			Operand operand = loadConstantEntry(field.owner, field.constantIndex, inst.offset);
			operation = new Length(result, operand, inst.offset);
		}else {
			operation = new Move(result, field, inst.offset);
		}
		stack.push(result);
		block.add(operation);
	}
	@Override
	public void visitGetField(Instruction inst) {
		OperandStack stack = this.stack;
		char index = inst.readUnsignedShort(1);
		// The object reference is popped before the field is resolved, and the value is read with
		// an Allocate node into a temp of the field's descriptor kind.
		Operand operand = stack.pop();
		FieldInfo field = context.getResolver().resolveField(frame.method, index, false);
		Location result = newTemp(Descriptors.kindOf(field.descriptor));
		Allocate load = new Allocate(result, operand, field, inst.offset);
		stack.push(result);
		block.add(load);
	}
	@Override
	public void visitPutStatic(Instruction inst) {
		char index = inst.readUnsignedShort(1);
		FieldInfo field = context.getResolver().resolveField(frame.method, index, true);
		// Only the stored value is popped, since a static store has no object operand.
		Operand operand = stack.pop();
		Lookup store = new Lookup(field, operand, inst.offset);
		block.add(store);
	}
	@Override
	public void visitPutField(Instruction inst) {
		OperandStack stack = this.stack;
		char index = inst.readUnsignedShort(1);
		// The value is on top and is popped before the object reference.
		Operand operand2 = stack.pop();
		Operand operand = stack.pop();
		FieldInfo field = context.getResolver().resolveField(frame.method, index, false);
		Store store = new Store(operand, field, operand2, inst.offset);
		block.add(store);
	}
	@Override
	public void visitInvoke(Instruction inst) {
		OperandStack stack = this.stack;
		int kind;
		boolean special = false;
		// Kind codes used here: 1 for invokespecial, 2 for invokestatic, 0 for invokeinterface and
		// 3 for all others. Only kind 0 resolves through resolveMethod; the rest pass the special
		// flag to resolveMethodWithKind.
		switch(inst.opcode) {
			case -73: /* invokespecial */
				kind = 1;
				special = true;
				break;
			case -72: /* invokestatic */
				kind = 2; break;
			case -71: /* invokeinterface */
				kind = 0; break;
			default: /* invokevirtual */
				kind = 3; break;
		}
		Method callee;
		if(kind != 0) {
			char index = inst.readUnsignedShort(1);
			callee = context.getResolver().resolveMethodWithKind(frame.method, index, special);
		} else {
			char index = inst.readUnsignedShort(1);
			callee = context.getResolver().resolveMethod(frame.method, index);
		}
		Location result;
		byte op = callee.returnKind;
		if(op == 12) { /* void */
			result = null;
		} else {
			result = newTemp(op);
		}
		/* exclude the return type */
		int count = ConstantReader.argumentDescriptors(frame.method, callee.descriptor).length - 1;
		Operand[] arguments = new Operand[count];
		// Arguments are popped from last to first into descending slots, so arguments[0] ends up
		// as the first argument in source order.
		while(--count >= 0) {
			arguments[count]= stack.pop();
		}
		// The receiver is popped only for non-static callees and must be a Location.
		Location receiver = null; /* static call */
		if(!callee.isStatic()) {
			receiver = (Location)stack.pop();
		}
		Return invoke = new Return((byte)kind,callee, arguments, receiver, result, inst.offset); 
		block.add(invoke);
		// Return kind 12 is void; only other kinds push the result temp.
		op = callee.returnKind;
		if(op != 12) {
			stack.push(result);
		}
	}
	@Override
	public void visitCheckCast(Instruction inst)  {
		char index = inst.readUnsignedShort(1);
		char[] name = ConstantReader.nameAt(frame.method, index);
		// Classes are looked up through the current class's loader; a missing class is reported
		// with its name, that loader and the method owner's referrer.
		RuntimeClass clazz = currentClass.loader.findClass(name);
		if(clazz == null)
			throw new BytecodeException().at(name, currentClass.loader, loadingCause());
		Operand operand = stack.pop();
		Compare cast = new Compare(operand, clazz, inst.offset);
		// The checked operand is pushed back unchanged, so later uses keep referring to the same
		// value after the Compare node.
		stack.push(operand);
		block.add(cast);
	}
	@Override
	public void visitInstanceOf(Instruction inst) {
		char index = inst.readUnsignedShort(1);
		char[] name = ConstantReader.nameAt(frame.method, index);
		RuntimeClass clazz = currentClass.loader.findClass(name);
		if(clazz == null)
			throw new BytecodeException().at(name, currentClass.loader, loadingCause());
		Operand operand = stack.pop();
		// The instanceof result is a kind 4 temp.
		Location result = newTemp((byte) 4);
		Invoke instance = new Invoke(result, operand,  clazz, inst.offset);
		stack.push(result);
		block.add(instance);
	}
	@Override
	public void visitNew(Instruction inst) {
		char index = inst.readUnsignedShort(1);
		char[] name = ConstantReader.nameAt(frame.method, index);
		RuntimeClass clazz = currentClass.loader.findClass(name);
		if(clazz == null)
			throw new BytecodeException().at(name, currentClass.loader, loadingCause());
		Location result = newTemp((byte) 3);
		Arithmetic allocation = new Arithmetic(result,clazz, inst.offset);
		stack.push(result);
		block.add(allocation);
	}
	@Override
	public void visitNewArray(Instruction inst) {
		RuntimeClass clazz;
		// The count operand is popped before resolving the element class. -68 reads a one-byte
		// code resolved by resolveClassAt; the other form reads a constant-pool class name. The
		// class is linked before the Load node is built.
		Operand operand = stack.pop();
		if(inst.opcode == -68) { /* newarray */
			char index = inst.readUnsignedByte(1);
			clazz = currentClass.loader.resolveClassAt(index, loadingCause());
		} else {
			char[] name = ConstantReader.nameAt(frame.method, inst.readUnsignedShort(1));
			clazz = currentClass.loader.loadClass(name, loadingCause());	
		}
		clazz.link();
		Location result = newTemp((byte) 3);
		Load load = new Load(result,clazz, operand, inst.offset);
		stack.push(result);
		block.add(load);	
	}
	public LoadingCause loadingCause() {
		return frame.method.getOwnerReferrer();
	}
	@Override
	public void visitMultiNewArray(Instruction inst) {
		char[] name = ConstantReader.nameAt(frame.method, inst.readUnsignedShort(1));
		RuntimeClass clazz = currentClass.loader.loadClass(name, loadingCause());
		clazz.link();
		// The dimension count is the unsigned byte after the two-byte class index; counts are
		// popped in reverse so operands[0] is the first dimension pushed.
		int dimensions = inst.readUnsignedByte(3);
		Operand[] operands = new Operand[dimensions];
		while(--dimensions >= 0)
			operands[dimensions] = stack.pop();
		Location result = newTemp((byte) 3);
		Table table = new Table(result, clazz, operands, inst.offset);
		stack.push(result);
		block.add(table);
	}
	@Override
	public void visitTableSwitch(Instruction inst) {
		int pc = inst.offset;
		BasicBlock[] blocks = inst.method.blocks;
		BasicBlock source = this.block;
		OperandStack stack = this.stack;
		// Addition binds tighter than &, so this rounds pc+1 up to a multiple of 4 and keeps the
		// distance from pc; e.g. pc 5 gives 8 - 5 = 3, so the default offset is read 3 bytes into
		// the instruction.
		int padding = (pc + 1 + 3 & ~3) - pc;
		int lowKey = inst.readInt(padding + 4);
		int highKey = inst.readInt(padding + 8);
		Operand index = stack.pop();
		BasicBlock defaultTarget = blocks[pc + inst.readInt(padding)];
		// The selector is popped first, so every target, including the default, gets its own copy
		// of the remaining stack and records this block as a predecessor.
		defaultTarget.setEntryStack(new OperandStack(stack));
		defaultTarget.addPredecessor(source);
		
		// One jump offset follows per key from lowKey to highKey inclusive, e.g. low 1 and high 3
		// give 3 targets read from padding+12 in 4-byte steps.
		int delta = (highKey - lowKey) + 1;
		BasicBlock[] targets = new BasicBlock[delta];
		int offset = padding + 12;
		for(int j = 0; j < delta; j++) {
			BasicBlock target = blocks[pc + inst.readInt(offset)];
			targets[j] = target;
			target.setEntryStack(new OperandStack(stack));
			target.addPredecessor(source);
			offset += 4;
		}
		Bounds operation = new Bounds(index, defaultTarget, lowKey, highKey, targets, inst.offset);
		source.tail = operation;
		source.close();
		this.stack = null;
	}
	@Override
	public void visitLookupSwitch(Instruction inst) {
		int pc = inst.offset;
		BasicBlock[] blocks = inst.method.blocks;
		BasicBlock source = this.block;
		OperandStack stack = this.stack;
		int padding = (pc + 1 + 3 & ~3) - pc;
		Operand key = stack.pop();
		BasicBlock defaultTarget = blocks[pc + inst.readInt(padding)];
		defaultTarget.setEntryStack(new OperandStack(stack));
		defaultTarget.addPredecessor(source);
		
		// A lookup switch stores its pair count after the default offset, then (key, offset) pairs
		// of 8 bytes each starting at padding+8.
		int delta = inst.readInt(padding + 4);
		BasicBlock[] targets = new BasicBlock[delta];
		int[] keys = new int[delta];
		int offset = padding + 8;
		for(int j = 0; j < delta; j++) {
			keys[j] = inst.readInt(offset);
			BasicBlock target = blocks[pc + inst.readInt(offset + 4)];
			targets[j] = target;
			target.setEntryStack(new OperandStack(stack));
			target.addPredecessor(source);
			offset += 8;
		}
		Call operation =  new Call(key, defaultTarget, delta, targets, keys, inst.offset);
		source.tail = operation;
		source.close();
		this.stack = null;		
	}
	@Override
	public void visitWide(Instruction inst) {
	}
	/**
	 * Explicit forms read the local index as one unsigned byte, or two when wide; the _0 to _3
	 * forms encode it in the opcode. Any other opcode is rejected.
	 */
	public int localIndexOf(Instruction i) {
		char index;
		switch(i.opcode) {
		case -124: /* iinc */
		case 21: /* iload .. aload */
		case 22:
		case 23:
		case 24:
		case 25:
		case 54: /* istore .. astore */
		case 55:
		case 56:
		case 57:
		case 58:
			if(i.wide)
				index = i.readUnsignedShort(1);
			else
				index = i.readUnsignedByte(1);
			break;
		case 26: /* xload_0 */
		case 30:
		case 34:
		case 38:
		case 42:
		case 59: /* xstore_0 */
		case 63:
		case 67:
		case 71:
		case 75:
			index = (char)0;
			break;
		case 27: /* xload_1 */
		case 31:
		case 35:
		case 39:
		case 43:
		case 60: /* xstore_1 */
		case 64:
		case 68:
		case 72:
		case 76:
			index = (char)1;
			break;
		case 28: /* xload_2 */
		case 32:
		case 36:
		case 40:
		case 44:
		case 61: /* xstore_2 */
		case 65:
		case 69:
		case 73:
		case 77:
			index = (char)2;
			break;
		case 29: /* xload_3 */
		case 33:
		case 37:
		case 41:
		case 45:
		case 62: /* xstore_3 */
		case 66:
		case 70:
		case 74:
		case 78:
			index = (char)3;
			break;
		default:
			throw new UnsupportedOperation().withCode(46);
		}
		return index;
	}
	/**
	 * Maps opcodes to value kinds used for temps and array or arithmetic nodes; opcodes not listed
	 * return -1.
	 */
	public byte kindOf(Instruction inst) {
		switch(inst.opcode) {
				/* int */
				case -128: case -126: case -124: case -120: case -117: case -114:
				case -108: case -107: case -106: case -105: case -104:
				case 46: case 79:
				case 96: case 100: case 104: case 108: case 112: case 116:
				case 120: case 122: case 124: case 126:
					return (byte)10;
				/* long */
				case -127: case -125: case -123: case -116: case -113:
				case 47: case 80:
				case 97: case 101: case 105: case 109: case 113: case 117:
				case 121: case 123: case 125: case 127:
					return (byte)11;
				/* float */
				case -122: case -119: case -112:
				case 48: case 81:
				case 98: case 102: case 106: case 110: case 114: case 118:
					return (byte)6;
				/* double */
				case -121: case -118: case -115:
				case 49: case 82:
				case 99: case 103: case 107: case 111: case 115: case 119:
					return (byte)7;
				/* byte */
				case -111: case 51: case 84:
					return (byte)8;
				/* char */
				case -110: case 52: case 85:
					return (byte)5;
				/* short */
				case -109: case 53: case 86:
					return (byte)9;
				/* reference */
				case 50: case 83:
					return (byte)3;
				default:
					return -1;
		}
	}
	/**
	 * Equality tests map to 17 and inequality to 18 for int, reference and null forms; ordered
	 * tests map to 13 to 16, and other opcodes return -1.
	 */
	public int conditionOf(Instruction inst) {
		switch(inst.opcode) {
			case -103: /* ifeq */
			case -97: /* if_icmpeq */
			case -91: /* if_acmpeq */
			case -58: /* ifnull */
				return 17;
			case -102: /* ifne */
			case -96: /* if_icmpne */
			case -90: /* if_acmpne */
			case -57: /* ifnonnull */
				return 18;
			case -101: /* iflt */
			case -95: /* if_icmplt */
				return 13;
			case -100: /* ifge */
			case -94: /* if_icmpge */
				return 16;
			case -99: /* ifgt */
			case -93: /* if_icmpgt */
				return 14;
			case -98: /* ifle */
			case -92: /* if_icmple */
				return 15;
			default:
				return -1;
		}
	}
	/**
	 * The loader of this class is used for the class lookups in the type-related visit methods.
	 */
	public RuntimeClass currentClass;
	public Environment context;
	/**
	 * The block that new nodes are appended to; it changes when translateBlock starts a block.
	 */
	public BasicBlock block;
	/**
	 * Simulated operand stack of the block being translated; null after an instruction that ends
	 * the block without fall-through.
	 */
	public OperandStack stack;
	public BlockMarker marker;	
	public TargetCollector targetCollector;
	public BlockProfiler profiler;
	public FlowAnalyzer flowAnalyzer;
	/**
	 * Graph of the method currently being translated; newTemp, emitMonitor and the merge error all
	 * read it.
	 */
	public MethodNode frame;
	
}
