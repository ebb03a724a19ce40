package com.fenreren.soar.backend.frame;

import java.util.HashSet;
import java.util.Set;

import com.fenreren.soar.backend.skinny.SkinnyCallFactory;
import com.fenreren.soar.bytecode.Method;

/**
 * What the code generator knows of the methods of the program: the intrinsics (methods the virtual machine
 * runs itself, called with opcode 141), the methods left out of the program, the methods made skinny.
 */
public class StackMap {

	public final Set<Method> intrinsics = new HashSet<Method>();
	public final Set<Method> excluded = new HashSet<Method>();
	public final SkinnyCallFactory.Patcher skinnyPatcher = new SkinnyCallFactory.Patcher();

	public boolean isExcluded(Method method) {
		return excluded.contains(method);
	}

	/**
	 * @return true when copying a value between two slots takes an instruction: they are not the same slot
	 *         (slots of one register class, references or primitives, with the same index)
	 */
	public boolean canMove(byte toType, int to, byte fromType, int from) {
		return to != from || (toType == 3) != (fromType == 3);
	}
}
