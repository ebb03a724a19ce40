/*
 * Declares relocation operations that record, at a position in output, a reference to a class,
 * interface, method, method stub, code block, constant pool or a given target. Each relocate
 * method takes a base position, and in BytecodeWriter the variants named with a number place the
 * relocation that many bytes past it. The two emit methods take a CodeWriter instead of a
 * position.
 */
package com.fenreren.soar.linker.reloc;

import com.fenreren.soar.bytecode.Interface;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.codegen.CodeWriter;
import com.fenreren.soar.core.Session;
import com.fenreren.soar.linker.code.CodeBlock;
import com.fenreren.soar.linker.code.MethodStub;
import com.fenreren.soar.pool.ConstantPool;

import ist.objectfile.model.RelocationTarget;

public abstract class AbstractWriter extends RelocationWriter {

	public AbstractWriter(Session curContext){
		// Each subclass passes the same fixed second argument to RelocationWriter and supplies
		// only the session.
		super(curContext, 8448);
	}

	/**
	 * Concrete writers decide where the relocation lands relative to the given position and which
	 * target it uses.
	 */
	public abstract void relocateDefault(int position);
	public abstract void relocateTargetAt8(int position, RelocationTarget target);
	public abstract void relocateDefaultReference(int position);
	public abstract void relocateMethodStub(int position, MethodStub stub);
	public abstract void relocateCodeBlock(int position, CodeBlock block);
	public abstract void relocateMethodBody(int position, Method method);
	public abstract void relocateMethodAt28(int position, Method method);
	public abstract void relocateTargetAt20(int position, RelocationTarget target);
	public abstract void relocateTargetAt16(int position, RelocationTarget target);
	public abstract void relocateTargetAt12(int position, RelocationTarget target);
	public abstract void relocateTargetReferenceAt12(int position, RelocationTarget target);
	public abstract void relocateClassAt12(int position, RuntimeClass clazz);
	public abstract void relocateClass(int position, RuntimeClass clazz);
	public abstract void relocateInterface(int position, Interface iface);
	public abstract void relocateTarget(int position, RelocationTarget target);
	public abstract void relocateMethod(int position, Method method);
	public abstract void relocateInterfaceReference(int position, Interface iface);
	public abstract void relocateMethodReference(int position, Method method);
	public abstract void relocateConstantPool(int position, ConstantPool pool);
	public abstract void relocateMethodAt4(int position, Method method);
	public abstract void relocateMethodAt8(int position, Method method);
	public abstract void relocateMethodAt12(int position, Method method);
	public abstract void relocateClassReference(int position, RuntimeClass clazz);
	/**
	 * These take the writer rather than a position, so the reference is placed wherever the writer
	 * currently stands.
	 */
	public abstract void emitClassReference(CodeWriter writer, RuntimeClass clazz);
	public abstract void emitMethodReference(CodeWriter writer, Method method);
}
