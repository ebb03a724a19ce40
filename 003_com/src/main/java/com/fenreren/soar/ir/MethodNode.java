package com.fenreren.soar.ir;

import com.fenreren.soar.Environment;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.soar.ir.nodes.Frame;
import com.fenreren.soar.ir.operands.LabelRef;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.liveness.Annotation;

/**
 * Represents the whole method.
 */
public class MethodNode extends Node implements Scope {
	/** The compiled method. */
	public Method method;
	/** The first block of the method. */
	public BasicBlock block;
	
	/** This table holds all basic blocks called ONLY by <code>Call</code> operations. */
	public BasicBlock[] successors;
	
	/** A counter that counts only the successors. */
	public int successorCount;
	
	/** The basic blocks of the method. */
	public BasicBlock[] operands;
	
	/** Proper to the allocation algorithm, an array of compressed loci. */
	public LabelRef[] ranges;
	
	/** A proper loci. */
	public LabelRef range;
	
	/** Method return value. */
	private Location result;
	
	/** The method's variables. */
	public Location[] variables;
	
	/** Method's variables counter. */
	public int variableCount;
	
	/** Array of <code>FlowEdge</code> related to this method. */
	public FlowEdge[] edges;
	
	/** Number of flow edges existing in the method. */
	public int edgeCount;
	
	/** The results of the logical allocation phase. */
	public Annotation[] allocation;
	
	/** Proper to the allocation algorithms. */
	public int allocationIndex;
	
	/** Array of sizes of the method. */
	public int[] sizes;
	
	/** High offsets of the method. */
	public int[] highOffsets;
	
	/** Low offsets of the method. */
	public int[] lowOffsets;
	
	/** Public constructor for MethodNode. */
	public MethodNode(Method newMethod, BasicBlock[] blocks) {
		super(-1);
		method = newMethod;
		operands = blocks;
		// Requires at least one block; an empty array throws ArrayIndexOutOfBoundsException here.
		// Element 0 is taken as the entry block.
		block = blocks[0];
		successors = new BasicBlock[1];
		// Holds the index of the last stored successor, not a count. Starting at -1 lets the
		// pre-increment in addSuccessor put the first successor at slot 0.
		successorCount = -1;
		// Starts with room for five variables. newVariable doubles the array when it is full (5,
		// 10, 20...).
		variables = new Location[5];
		variableCount = 0;
		edges = new FlowEdge[1];
		// Same scheme as successorCount: it is the index of the last edge, so getEdges scans
		// edgeCount + 1 entries.
		edgeCount = -1;
	}
	
	/** Accessor to the <code>result</code> field. */
	public Location getResult() {
		// 12 marks a method without a return value
		if (result == null && method.returnKind != 12) {
			// Created on the first call and cached, so later calls return the same Location. The
			// result stays null for kind 12.
			result = newVariable(method.returnKind);
		}
		return result;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitMethod(this);
	}
	
	/**
	 * Adds a new variable to the method. The type of the variable must be defined.
	 */
	public Location newVariable(byte type) {
		int pos;
		// The new variable's position is the count before adding, so positions run densely from 0
		// to variableCount - 1.
		Location variable = new Location(pos = variableCount, type, this);
		try {
			variables[pos] = variable;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// pos equals the old length here, so the array doubles and keeps every existing entry.
			System.arraycopy(variables, 0, variables = new Location[pos * 2], 0, pos);
			variables[pos] = variable;
		}
		variableCount++;
		
		return variable;
	}
	
	/**
	 * Creates a new range in method's visibles locs.
	 * @param pc loc's bytecode offset.
	 * @param slot loc's position in method's variables table.
	 * @param opcode the instruction that reads or writes it.
	 */
	public LabelRef newRange(int pc, int slot, byte opcode) {
		byte kind;
		kind = method.lookupKind(pc, slot, opcode);
		return new LabelRef(slot, kind, this, pc);
	}
	
	/**
	 * Adds a successor of the method to the successors table.
	 * @param bb successor.
	 */
	public void addSuccessor(BasicBlock bb) {
		try {
			// On overflow successorCount has already been incremented and equals the old length.
			// That makes it both the copy length and the free slot: with the initial length 1, the
			// second successor grows the array to 2.
			successors[++successorCount] = bb;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			System.arraycopy(successors, 0, successors = new BasicBlock[successors.length * 2], 0, successorCount);
			successors[successorCount] = bb;
		}
	}
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer(method.toString());
		if (allocation != null) {
			buff.append(" Allocation logique=");
			for (int i = 0; i < allocation.length; i++) {
				buff.append(allocation[i].toString());
				buff.append(' ');
			}
		}
		return buff.toString();
	}
	
	public void addEdge(FlowEdge l) {
		try {
			edges[++edgeCount] = l;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// edgeCount equals the old length at this point, so the new array is twice as large.
			System.arraycopy(edges, 0, edges = new FlowEdge[edgeCount * 2], 0, edgeCount);
			edges[edgeCount] = l;
		}
	}
	
	public FlowEdge[] getEdges(BasicBlock bb, RuntimeClass clazz) {
		int pos = bb.index;
		FlowEdge[] temp = edges;
		// Sized to the full array as an upper bound. The result is trimmed to matchedCount at the
		// end.
		FlowEdge[] matches = new FlowEdge[temp.length];
		int matchedCount = 0;
		FlowEdge current;
		int i = edgeCount + 1;
		RuntimeClass exception;
		// Walks from the most recently added edge back to the first, so the result lists matches
		// in reverse insertion order.
		while (--i >= 0) {
			// The range is half-open: a block matches when from.index <= index < to.index.
			if (pos >= (current = temp[i]).from.index &&
				pos < current.to.index) {
				// An edge with a class matches only when that class and clazz are related by
				// subclassing in either direction. An edge with no class matches any clazz.
				if ((exception = current.runtimeClass) != null) {
					if (exception.isSubclassOf(clazz)) {
						matches[matchedCount++] = current;
					}
					else if (clazz.isSubclassOf(exception)) {
						matches[matchedCount++] = current;
					}
				}
				else {
					matches[matchedCount++] = current;
				}
			}
		}
		FlowEdge[] ret;
		System.arraycopy(matches, 0, ret = new FlowEdge[matchedCount], 0, matchedCount);
		return ret;
	}
	
	/**
	 * Tests for the existence of a logical allocation.
	 */
	public boolean hasAllocation() {
		if (allocation == null) return false;
		// Only the first annotation is consulted. An empty non-null array throws here.
		return allocation[0].isAllocated();
	}
	
	/**
	 * Returns an array containing the hypothetical registers usage of the method.
	 * 
	 * @param phase
	 *            the current compilation phase.
	 * @return an array containing as many elements as there are different category of registers for the
	 *         given platform.<br>
	 *         Each element contains the number of slots needed by a particular category. In the case of single
	 *         precision floats, it is interpreted as the size of each integer/float slot.
	 */
	public int[] getUsage(Environment phase, boolean result) {
		// Browse header to get return registers/return values
		Frame header = (Frame) block.sequence.items[0];
		// One counter per register category, indexed by slotIndex.
		int[] usage = new int[phase.slotCount()];
		// Return value
		Location r = header.returnValue;
		if (r != null) {
			// The return value is optional. Parameters, by contrast, must be non-null, as must
			// each element.
			usage[phase.slotIndex(r.type)] += phase.slotSize(r.type);
		}
		// Parameters
		Location[] params = header.parameters;
		for (int i = params.length; --i >= 0;) {
			r = params[i];
			usage[phase.slotIndex(r.type)] += phase.slotSize(r.type);
		}
		// Result
		if (result && method.returnKind != 12) {
			byte type = method.returnKind;
			int size = phase.slotSize(type);
			int index = phase.slotIndex(type);
			if (usage[index] < size) usage[index] = size;
		}
		return usage;
	}
	
	/**
	 * Returns variables usage
	 */
	public int countVariables(Environment phase) {
		int count = 0;
		Location[] vars = variables;
		// Counts every variable ever created through newVariable, weighted by slot size.
		for (int i = variableCount; --i >= 0;) {
			count += phase.slotSize(vars[i].type);
		}
		return count;
	}
	
	/**
	 * Returns the number of slots needed when the frame is spilled.
	 */
	public int getSpill(Environment phase) {
		int spill = 0;
		for (int i = phase.slotCount(); --i >= 0;) {
			// Each category adds its offset span plus its size. A negative span aborts. The three
			// arrays must each hold at least slotCount entries.
			if (highOffsets[i] - lowOffsets[i] < 0) throw new UnsupportedOperation().fail(8);
			spill += highOffsets[i] - lowOffsets[i];
			spill += sizes[i];
		}
		return spill;
	}
	
	/**
	 * Returns the size of the frame to allocate on the stack, according to the given phase.
	 */
	public int getSize(Environment phase) {
		int size = sizes[phase.stackIndex()];
		// Shifting right by two divides by four and drops the remainder: 22 gives 5.
		return size >> 2;
	}
	
	/**
	 * Utility method to get the method frame size according to registers allocations
	 */
	public int getSizeAt(Environment phase) {
		int size = sizes[phase.registerIndex()];
		return size >> 2;
	}
	
	public Frame getFrame() {
		// Assumes the first item of the entry block is a Frame; anything else throws
		// ClassCastException.
		return (Frame) block.sequence.items[0];
	}
	
	/** Returns the name of the method being compiled. */
	public String getName() {
		return new String(method.getName());
	}
}
