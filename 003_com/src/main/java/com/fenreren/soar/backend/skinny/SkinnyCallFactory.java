package com.fenreren.soar.backend.skinny;

import java.util.HashSet;
import java.util.Set;

import com.fenreren.soar.assembly.ConstantRefNode;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.StackSlot;

/**
 * Makes the calls of skinny methods (leaf methods without handlers, called without a frame of their own):
 * a call with opcode 209 that carries the callee.
 */
public class SkinnyCallFactory {

	/** The methods already patched into skinny form, which are called normally. */
	public static class Patcher {

		public final Set<Method> patched = new HashSet<Method>();

		public boolean isPatched(Method method) {
			return patched.contains(method);
		}
	}

	public static ExecPoint create(Patcher patcher, Method method, SkinnyPosition position, StackSlot[] sources,
			StackSlot[] targets, int sourceCount, int targetCount) {
		return new ConstantRefNode(209, sources, targets, sourceCount, targetCount, method);
	}
}
