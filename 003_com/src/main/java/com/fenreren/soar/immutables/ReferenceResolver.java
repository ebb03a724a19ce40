/*
 * Resolves the names and references inside one entry before layout. Type names are mapped through
 * the session's naming mapper, looked up as classifiers, marked referenced and bound to their
 * nodes, and each referenced entry is handed back to the CodeLinker for scheduling. Because
 * scheduleEntry visits again with this resolver, resolution proceeds depth-first over the
 * reference graph and stops at entries already scheduled.
 */
package com.fenreren.soar.immutables;

import com.fenreren.soar.bytecode.Classifier;
import com.fenreren.soar.core.Session;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.soar.immutables.model.ImmutablesVisitor;
import com.fenreren.soar.immutables.model.node.ArrayEntry;
import com.fenreren.soar.immutables.model.node.Constant;
import com.fenreren.soar.immutables.model.node.Element;
import com.fenreren.soar.immutables.model.node.EntryRef;
import com.fenreren.soar.immutables.model.node.Feed;
import com.fenreren.soar.immutables.model.node.FieldInit;
import com.fenreren.soar.immutables.model.node.ImmutablesTable;
import com.fenreren.soar.immutables.model.node.ObjectEntry;
import com.fenreren.soar.immutables.model.node.PoolReference;
import com.fenreren.soar.immutables.model.node.TypeDeclaration;
import com.fenreren.soar.immutables.model.node.TypeRef;

public class ReferenceResolver extends ImmutablesVisitor {
	
	public CodeLinker owner;
	public Session context;

	public ReferenceResolver(CodeLinker owner, Session context){
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public void visit(FieldInit init){
		init.value.accept(this);
	}
	
	@Override
	public void visit(EntryRef expr) {
		// scheduleEntry ignores null entries and entries already scheduled.
		owner.scheduleEntry(expr.entry);
	}
	
	@Override
	public void visit(TypeRef expr){
		char[]  name  = expr.typeName.chars();
		// The mapped name, not the raw type name, is the key for the classifier lookup.
		name          = context.naming.mapper.map(name,0,name.length);
		Classifier classifier   = context.classifiers.lookup(name);
		classifier.referenced = true;
		expr.bind(classifier);
	}

	@Override
	public void visit(ImmutablesTable table){
		// The resolver works on the single entries that CodeLinker hands it; visiting the whole
		// table throws with code 34.
		throw new UnsupportedOperation().withCode(34);
	}

	@Override
	public void visit(ArrayEntry array) {
		Element[] elements = array.elements;
		// Elements are visited last to first, which fixes the order in which their referenced
		// entries get scheduled.
		for (int i = elements.length; --i>=0;) {
			Element element = elements[i];
			element.accept(this);
		}
	}
	
	@Override
	public void visit(ObjectEntry object) {
		FieldInit[] fields = object.fields;
		for (int i = fields.length; --i>=0;) {
			FieldInit field  = fields[i];
			field.accept(this);
		}
	}

	@Override
	public void visit(TypeDeclaration declaration) {
		char[]  name  = declaration.className.chars();
		name          = context.naming.mapper.map(name,0,name.length);
		Classifier classifier   = context.classifiers.lookup(name);
		classifier.referenced = true;
		declaration.resolve(classifier);
	}

	/**
	 * Constants, feeds and pool references hold nothing to resolve.
	 */
	@Override
	public void visit(Constant value){
		// NOP
	}
	@Override
	public void visit(Feed feed){
		// NOP
	}
	
	@Override
	public void visit(PoolReference pool){
		// NOP
	}
}
