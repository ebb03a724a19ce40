package com.fenreren.soar.bytecode;

import com.fenreren.soar.classfile.ClassFile;
import com.fenreren.soar.errors.BytecodeException;

/**
 * Resolves the members that code references: the Fieldref, Methodref and InterfaceMethodref
 * constants of a method's class, by loading and linking their class and looking the member up.
 */
public class Resolver {

	/** A method can be resolved when it has code or is bound natively. */
	public boolean canResolve(Method method) {
		return method.isNative() || method.codeLength > 0;
	}

	public FieldInfo resolveField(Method method, char index, boolean isStatic) {
		char[][] ref = new char[3][];
		RuntimeClass owner = memberRef(method, index, ref);
		FieldInfo field = owner.lookupField(ref[1], ref[2], isStatic);
		if (field == null) {
			throw unresolved(method, ref);
		}
		return field;
	}

	/** A method of a Methodref, declared or inherited (invokespecial included). */
	public Method resolveMethodWithKind(Method method, char index, boolean special) {
		return resolveMethod(method, index);
	}

	/** A method of a Methodref or InterfaceMethodref, looked up in the class chain then in its interfaces. */
	public Method resolveMethod(Method method, char index) {
		char[][] ref = new char[3][];
		RuntimeClass owner = memberRef(method, index, ref);
		Method callee = owner.findMethod(ref[1], ref[2]);
		for (int i = 0; callee == null && owner.allInterfaces != null && i < owner.allInterfaces.length; i++) {
			callee = owner.allInterfaces[i].findDeclaredMethod(ref[1], ref[2]);
		}
		if (callee == null) {
			throw unresolved(method, ref);
		}
		return callee;
	}

	/** Reads class, name and descriptor of the member constant into ref; returns its class, linked. */
	private RuntimeClass memberRef(Method method, int index, char[][] ref) {
		ClassFile file = method.owner.classData;
		com.base.util.SymbolTable symbols = method.owner.loader.pool.symbols;
		int offset = file.constantOffsets[index];
		ref[0] = file.readNameByIndex(file.readU2(offset + 1), symbols);
		int nameAndType = file.constantOffsets[file.readU2(offset + 3)];
		ref[1] = file.readName(nameAndType, 1, symbols);
		ref[2] = file.readName(nameAndType, 3, symbols);
		RuntimeClass owner = method.owner.loader.loadClass(ref[0], method.getOwnerReferrer());
		owner.link();
		return owner;
	}

	private BytecodeException unresolved(Method method, char[][] ref) {
		return new BytecodeException().at(method.toDisplayString(), -1)
				.withMessage(new String(ref[0]) + "." + new String(ref[1]) + new String(ref[2]) + " cannot be resolved");
	}
}
