/*
 * Declares one visit overload per node class of the immutables model; each node's accept calls the
 * overload for its own type, so a subclass must handle every kind of node, the table and entries
 * included.
 */
package com.fenreren.soar.immutables.model;

import com.fenreren.soar.immutables.model.node.ArrayEntry;
import com.fenreren.soar.immutables.model.node.Constant;
import com.fenreren.soar.immutables.model.node.EntryRef;
import com.fenreren.soar.immutables.model.node.Feed;
import com.fenreren.soar.immutables.model.node.FieldInit;
import com.fenreren.soar.immutables.model.node.ImmutablesTable;
import com.fenreren.soar.immutables.model.node.ObjectEntry;
import com.fenreren.soar.immutables.model.node.PoolReference;
import com.fenreren.soar.immutables.model.node.TypeDeclaration;
import com.fenreren.soar.immutables.model.node.TypeRef;

/**
 * Visits the nodes of an immutables model.
 */
public abstract class ImmutablesVisitor {

	/**
	 * Receives the table itself; the table's accept does not visit its entries, so descending into
	 * them is left to this method.
	 */
	public abstract void visit(ImmutablesTable table);

	public abstract void visit(ArrayEntry entry);

	public abstract void visit(ObjectEntry entry);

	public abstract void visit(TypeDeclaration declaration);

	public abstract void visit(Feed feed);

	public abstract void visit(FieldInit init);

	public abstract void visit(Constant constant);

	public abstract void visit(EntryRef ref);

	public abstract void visit(TypeRef ref);

	public abstract void visit(PoolReference ref);
}
