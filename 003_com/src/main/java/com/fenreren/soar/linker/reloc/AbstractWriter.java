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
		super(curContext, 8448);
	}

	public abstract void relocateDefault(int posinstruction);
	public abstract void relocateTargetAt8(int posinstruction, RelocationTarget feed );
	public abstract void relocateDefaultReference(int posinstruction);
	public abstract void relocateMethodStub(int posinstruction, MethodStub program );
	public abstract void relocateCodeBlock(int posinstruction, CodeBlock deb);
	public abstract void relocateMethodBody(int posinstruction, Method deb);
	public abstract void relocateMethodAt28(int posinstruction, Method deb);
	public abstract void relocateTargetAt20(int posinstruction, RelocationTarget feed );
	public abstract void relocateTargetAt16(int posinstruction, RelocationTarget feed );
	public abstract void relocateTargetAt12(int posinstruction, RelocationTarget feed );
	public abstract void relocateTargetReferenceAt12(int posinstruction, RelocationTarget deb);
	public abstract void relocateClassAt12(int posinstruction, RuntimeClass patch);
	public abstract void relocateClass(int posinstruction, RuntimeClass patch);
	public abstract void relocateInterface(int posinstruction, Interface patch);
	public abstract void relocateTarget(int posinstruction, RelocationTarget feed);
	public abstract void relocateMethod(int posinstruction, Method patch);
	public abstract void relocateInterfaceReference(int posinstruction, Interface patch);
	public abstract void relocateMethodReference(int posinstruction, Method patch);
	public abstract void relocateConstantPool(int posinstruction, ConstantPool patch);
	public abstract void relocateMethodAt4(int posinstruction, Method patch);
	public abstract void relocateMethodAt8(int posinstruction, Method patch);
	public abstract void relocateMethodAt12(int posinstruction, Method patch);
	public abstract void relocateClassReference(int posinstruction, RuntimeClass patch);
	public abstract void emitClassReference(CodeWriter writer, RuntimeClass patch);
	public abstract void emitMethodReference(CodeWriter writer, Method patch);
}
