package com.fenreren.soar.ir.nodes;

import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.ir.NodeVisitor;
import com.fenreren.soar.ir.operands.Location;
import com.fenreren.soar.ir.operands.Operand;

/**
 * Represents the return of a function, method.
 */
public class Return extends Switch {
	/**
	 * In the case there is no return value, nor something to be thrown.
	 */
	public static final byte KIND_VOID = 0;
	/**
	 * In the case there is a return value.
	 */
	public static final byte KIND_VALUE = 1;
	/**
	 * In the case there is an exception needing to be thrown.
	 */
	public static final byte KIND_EXCEPTION = 2;
	/**
	 * In the case there is no return value and eventually of backEdge with the header.
	 */
	public static final byte KIND_VOID_TERMINAL = 3;
	
	/** */
	public byte kind;
	
	/** */
	public Method method;
	
	/** */
	public Operand[] operands;
	
	/** */
	public Location location;
	
	/** */
	public Location altLocation;
	
	/** */
	public boolean tail;
	
	/** */
	public RuntimeClass runtimeClass;
	
	/**
	 * Public constructor for Return.
	 * 
	 * @param kind Kind of return.
	 * @param callee
	 * @param parameters
	 * @param receiver
	 * @param result
	 * @param insertCode
	 */
	public Return(byte kind, Method callee, Operand[] parameters, Location receiver, Location result, int insertCode) {
		super(insertCode);
		
		// tail and runtimeClass are not set here, so they start as false and null. receiver goes
		// to location and result to altLocation.
		this.kind = kind;
		method = callee;
		operands = parameters;
		location = receiver;
		altLocation = result;
	}
	
	/** Visitor. */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
	
	/**
	 * Returns <code>true</code> if the expression is a void return.
	 */
	public boolean isVoid() {
		// Only KIND_VOID and KIND_VOID_TERMINAL count as void. KIND_VALUE and KIND_EXCEPTION do
		// not.
		return kind == KIND_VOID_TERMINAL || kind == KIND_VOID;
	}
}
