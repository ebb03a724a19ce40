/*
 * Implements each relocation hook by recording one relocation per call through addRelocation, or
 * through addCodeRelocation for the two emit methods. Each method adds its own fixed offset to the
 * given position and picks the target: the default target, a target passed in, or targetOf applied
 * to a class, interface, method, method graph, stub code, code block or pool. For example
 * relocateMethodStub(100, stub) records a relocation at 112 against the target of stub.code.
 * Except in the emit methods, writing the relocated word is left to the caller.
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

public class BytecodeWriter extends AbstractWriter {

	public BytecodeWriter(Session context) {
		super(context);
	}
	@Override
	public void relocateDefault(int position){addRelocation(position+0, defaultTarget);}
	@Override
	public void relocateTargetAt8(int position, RelocationTarget patch ) {addRelocation(position+8, patch);}
	@Override
	public void relocateDefaultReference(int position){addRelocation(position+0, defaultTarget);}
	/**
	 * The target is the stub's code, not the stub itself.
	 */
	@Override
	public void relocateMethodStub(int position, MethodStub stub ){addRelocation(position+12, targetOf(stub.code));}
	@Override
	public void relocateCodeBlock(int position, CodeBlock block ){addRelocation(position+16,targetOf(block));}
	/**
	 * Relocates against the method's graph rather than the method, with no offset added.
	 */
	@Override
	public void relocateMethodBody(int position, Method method){addRelocation(position,targetOf((Object) method.graph));}
	@Override
	public void relocateMethodAt28(int position, Method method){
		addRelocation(position+28,targetOf((Object) method));
	}
	@Override
	public void relocateTargetAt20(int position, RelocationTarget patch ) {addRelocation(position+20, patch);}
	@Override
	public void relocateTargetAt16(int position, RelocationTarget patch ) {addRelocation(position+16,patch);}
	@Override
	public void relocateTargetAt12(int position, RelocationTarget patch ) {addRelocation(position+12,patch);}
	@Override
	public void relocateTargetReferenceAt12(int position, RelocationTarget patch ) {addRelocation(position+12, patch);}
	@Override
	public void relocateClassAt12(int position, RuntimeClass clazz){addRelocation(position+12,targetOf((Object) clazz));}
	@Override
	public void relocateClass(int position, RuntimeClass clazz){
		// Casting to Object selects the targetOf(Object) overload for each object argument in this
		// class.
		addRelocation(position,targetOf((Object) clazz));
	}
	@Override
	public void relocateInterface(int position, Interface iface){addRelocation(position, targetOf((Object) iface));}
	@Override
	public void relocateTarget(int position, RelocationTarget patch ) {addRelocation(position, patch);}
	@Override
	public void relocateMethod(int position, Method method){
		addRelocation(position, targetOf((Object) method));}
	@Override
	public void relocateInterfaceReference(int position, Interface iface){addRelocation(position+0,targetOf((Object) iface));}
	@Override
	public void relocateMethodReference(int position, Method method){addRelocation(position,targetOf((Object) method));}
	@Override
	public void relocateConstantPool(int position, ConstantPool pool){addRelocation(position, targetOf((Object) pool));}
	@Override
	public void relocateMethodAt4(int position, Method method){addRelocation(position+4, targetOf((Object) method));}
	@Override
	public void relocateMethodAt8(int position, Method method){addRelocation(position+8, targetOf((Object) method));}
	@Override
	public void relocateMethodAt12(int position, Method method){addRelocation(position+12, targetOf((Object) method));}
	@Override
	public void relocateClassReference(int position, RuntimeClass clazz){addRelocation(position+0, targetOf((Object) clazz));}
	@Override
	public void emitClassReference(CodeWriter writer, RuntimeClass clazz){
		// The relocation is taken at the writer's position read before writeInt, so it points at
		// the 4-byte zero placeholder written next.
		addCodeRelocation(writer.position, targetOf((Object) clazz));
		writer.writeInt(0);
	}
	@Override
	public void emitMethodReference(CodeWriter writer, Method method){
		// Same order for a method: record against the method's target first, then write the zero
		// placeholder.
		addCodeRelocation(writer.position, targetOf((Object) method));
		writer.writeInt(0);
	}
}
