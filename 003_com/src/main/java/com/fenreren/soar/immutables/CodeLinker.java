/*
 * Lays out and emits the immutable entries of the session's model as a linker section. prepare
 * aborts if the model has errors, maps each entry whose label does not start with '$' to its
 * classifier, and schedules those entries. Scheduling runs the ReferenceResolver, which schedules
 * each entry reachable through references. assignOffsets then relocates and places the scheduled
 * entries, and emit runs a CodeEmitter over the whole table, so prepare must come before both.
 */
package com.fenreren.soar.immutables;

import com.classfile.core.model.types.TypeDescriptor;
import com.base.util.ObjectMap;
import com.fenreren.soar.bytecode.Classifier;
import com.fenreren.soar.bytecode.ClassifierTable;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.core.Session;
import com.fenreren.soar.immutables.model.ImmutablesModel;
import com.fenreren.soar.immutables.model.node.ArrayEntry;
import com.fenreren.soar.immutables.model.node.Entry;
import com.fenreren.soar.immutables.model.node.ImmutablesTable;
import com.fenreren.soar.linker.LinkContext;
import com.fenreren.soar.linker.OutputBuffer;
import com.fenreren.soar.linker.options.LinkOptions;
import com.fenreren.soar.linker.section.SectionLinker;

import ist.generic.error.AbortException;

public class CodeLinker extends SectionLinker {

	/**
	 * Entry table taken from the model in prepare; it is null until that call.
	 */
	private ImmutablesTable layout;
	public ReferenceResolver resolver;

	public CodeLinker(Session session, LinkOptions config, LinkContext context){
		super(session, config, context);
		resolver = newResolver();
	}
	
	@Override
	public void prepare() {
		ImmutablesModel model = (ImmutablesModel) session.getImmutablesModel();
		layout = model.getTable();
		if (model.errors.hasErrors()){
			throw new AbortException();
		}
		// Registration must come first, because processEntries schedules only the entries placed
		// in symbolMap.
		registerSymbols();
		processEntries();
	}
	
// Symbol registering phase
	public void registerSymbols() {
		ClassifierTable types    = session.classifiers;
		ObjectMap varMap   = symbolMap;
		Entry[] vars   =  layout.entries  ;
		for (int i=vars.length; --i>=0;) {
			Entry entry = vars[i];
			// names starting with '$' are not registered
			if (entry.label[0] != '$') {
					// The label is looked up as a classifier name; that classifier is marked
					// referenced and becomes the map key for this entry.
					Classifier classifier = types.lookup(entry.label);
					classifier.referenced = true;
					varMap.put(classifier, entry);
			}					 
		}
		
	}
	
	public void processEntries() {
		ObjectMap varMap    = symbolMap;
		Object[] vars = varMap.values();
		for (int i=vars.length; --i>=0;) {
			scheduleEntry((Entry) vars[i]);
		}
	}

	
// Offsets assignment phase
	/**
	 * Relocates the scheduled entries, then assigns their start and end addresses.
	 */
	@Override
	public void assignOffsets() {
		// Base offsets are assigned first; then each scheduled entry is relocated before any start
		// or end address is set.
		super.assignOffsets();
		Entry[] vars = layout.entries;
		// relocate scheduled entries
		for (int i=vars.length; --i>=0;) {
		 Entry entry= vars[i];
		 if(entry.scheduled)
			entry.relocate(relocations, this);
		}
		for (int i=vars.length; --i>=0;) {
			Entry entry = vars[i];
			if (entry.scheduled){
				// Only scheduled entries get addresses here; the others keep their previous start
				// and end.
				int offset = offsetOf(entry);
				entry.start = offset;
				entry.end = offset + sizeOf(entry);
			}
		}
	}

	public void scheduleEntry(Entry entry) {
		// The scheduled flag makes this idempotent, so an entry reached through several references
		// or a reference cycle is resolved once and the recursion ends.
		if (entry == null || (entry.scheduled))
			return;
		entry.scheduled = true;
		entry.accept(resolver);
	}

	public int sizeOf(Entry entry) {
		int itemSize = 0;
		int size;
		if(entry.kind==1) {
			ArrayEntry dataEntry = (ArrayEntry) entry;
			int count = dataEntry.length;
			TypeDescriptor itemType = dataEntry.type;
			// Elements with more than one dimension count as 4-byte references; others use the
			// base type's size, so an item size of 4 and length 10 give 8 + 40 = 48 bytes.
			itemSize = itemType.dimensions > 1 ? 4 : TypeDescriptor.sizeOf(itemType.baseType);
			size = 8 /* array header */ + count * itemSize;
		}else if(entry.kind==3){
			// Kind 3 entries occupy no space.
			size = 0;
		}else{
			TypeDescriptor type = entry.type;
			RuntimeClass clazz = (RuntimeClass) type.resolvedClass;
			size = objectLayout.sizeOf(clazz);
		}
		return size;
	}

	public int offsetOf(Entry entry) {
		int offset = 0;
		TypeDescriptor type = entry.type;
		// Kind 2 entries start at their class's static offset from the object layout; every other
		// kind starts at 0, so its end equals its size.
		if(entry.kind==2){
			RuntimeClass clazz = (RuntimeClass) type.resolvedClass;
			offset = objectLayout.staticOffsetOf(clazz);
		}
		return offset;
	}

	@Override
	public void emit() {
		CodeEmitter emitter = newEmitter();
		// The emitter visits every entry in the table, scheduled or not.
		layout.accept(emitter);
	}

	@Override
	public void writeEntry(Object entry, OutputBuffer chunk, int position) {
		((Entry) entry).write(relocations, chunk, position);
	}
	@Override
	public String getEntryName(Object entry){
	    return ((Entry)entry).getName();
	}
	@Override
	public int getEntryEnd( Object entry ){
			return ((Entry)entry).end;
	}

	public ReferenceResolver newResolver() {
		return new ReferenceResolver(this, session);
	}

	public CodeEmitter newEmitter() {
		return new CodeEmitter(this);
	}
}
