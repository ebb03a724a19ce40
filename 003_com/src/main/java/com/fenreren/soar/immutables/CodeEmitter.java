/*
 * Writes the bytes of each immutable entry into an output buffer and records the relocations its
 * references need. The table visit walks entries from last to first, keeping each entry's label on
 * the session label stack while that entry is emitted. Array and object visits open a fresh buffer
 * and write a header. They then drive element and field visits that share the mutable position
 * field as a write cursor, and each value visit writes at that cursor and moves it past what it
 * wrote. After the body, a symbol is defined at the entry's start address.
 */
package com.fenreren.soar.immutables;

import com.classfile.core.model.constants.ConstantValue;
import com.classfile.core.model.types.TypeDescriptor;
import com.fenreren.soar.bytecode.Classifier;
import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.soar.immutables.model.ImmutablesVisitor;
import com.fenreren.soar.immutables.model.node.ArrayEntry;
import com.fenreren.soar.immutables.model.node.Constant;
import com.fenreren.soar.immutables.model.node.Element;
import com.fenreren.soar.immutables.model.node.Entry;
import com.fenreren.soar.immutables.model.node.EntryRef;
import com.fenreren.soar.immutables.model.node.Feed;
import com.fenreren.soar.immutables.model.node.FieldInit;
import com.fenreren.soar.immutables.model.node.ImmutablesTable;
import com.fenreren.soar.immutables.model.node.ObjectEntry;
import com.fenreren.soar.immutables.model.node.PoolReference;
import com.fenreren.soar.immutables.model.node.TypeDeclaration;
import com.fenreren.soar.immutables.model.node.TypeRef;
import com.fenreren.soar.ir.Operand;
import com.fenreren.soar.linker.OutputBuffer;
import com.fenreren.soar.linker.reloc.RelocationWriter;
import com.fenreren.soar.linker.section.common.EntryDescriptor;
import com.fenreren.soar.tools.LabelStack;

import ist.objectfile.model.Symbol;

public class CodeEmitter extends ImmutablesVisitor implements Operand {
	
	public CodeLinker linker;
	/**
	 * Buffer of the entry being emitted; it is replaced at the start of each array or object, so
	 * value visits always write into the current entry's buffer.
	 */
	public OutputBuffer code;
	/**
	 * Address where the next value is written; value visits advance it by the bytes they wrote,
	 * and a FieldInit visit restores it afterwards.
	 */
	public int position;
	private LabelStack labels;
	public RelocationWriter writer;
	
	public CodeEmitter(CodeLinker linker) {
		this.linker = linker;
		this.labels = linker.session.getLabelStack();
		this.writer = linker.relocations;
	}
	
	@Override
	public void visit(ImmutablesTable table){
		Entry[] entries = table.entries;
		for (int i = entries.length; --i>=0;) {
			Entry entry = entries[i];
			// The label is pushed before and popped after the entry's visit, so it stays on the
			// stack only while this entry is emitted.
			this.labels.push(entry.label);
			entry.accept(this);
			this.labels.pop();
		}
	}
	
	@Override
	public void visit(ArrayEntry array) {
		code = new OutputBuffer(0, array.end, linker.session.getByteOrder(),true);
		int address = array.start;
		linker.output.writeArrayHeader(new EntryDescriptor(array), array.length, code, address);

		// elements follow the array header
		this.position = address + 8;
		Element[] elements = array.elements;
		// Elements are written in order, each advancing position by its size, so an int array
		// starting at 200 places its elements at 208, 212, 216 and so on.
		for (Element element : elements) {
			element.accept(this);
		}
		// The symbol is created in the current buffer's section and defined at the array's start
		// for this array's relocation target.
		Symbol symbol = writer.createSymbol(RelocationWriter.SYMBOL_TYPE,0,4, code.section);
		writer.defineSymbol(symbol, writer.targetOf(array), array.start);
	}
	
	@Override
	public void visit(ObjectEntry object) {
		code = new OutputBuffer(0, object.end, linker.session.getByteOrder(),true);
		int address = object.start;
		linker.output.writeObjectHeader(new EntryDescriptor(object), code, address);
		// Unlike array elements, fields are placed relative to the object's start address rather
		// than appended after the header; each FieldInit moves position to its own slot.
		this.position = address;
		FieldInit[] fields = object.fields;
		for (int i = fields.length; --i>=0;) {
			FieldInit field = fields[i];
			field.accept(this);
		}
		Symbol symbol = writer.createSymbol(RelocationWriter.SYMBOL_TYPE,0,4, code.section);
		writer.defineSymbol(symbol, writer.targetOf(object), object.start);
	}
	
	@Override
	public void visit(TypeDeclaration declaration){
	}
	
	@Override
	public void visit(Feed feed){
	}
	
	@Override
	public void visit(FieldInit init){
		// Saving the base lets every field be placed from the object's start again, since visiting
		// the value advances position.
		int base  = this.position;
		FieldInfo field = init.field;
		int offset = field.offset;
		int target;
		// the value is written at the field offset, relative to the current position
		if (field.negativeOffset) {
			// Example: with position 100 and a field offset of 12, a negative offset gives 88 and
			// a positive one gives 112.
			target = base - offset;
		} else {
			target = base + offset;
		}
		this.position = target;
		init.value.accept(this);
		this.position = base;
	}
	@Override
	public void visit(Constant value){
		OutputBuffer code = this.code;
		int size;
		int position = this.position;
		TypeDescriptor vtype = value.type;
		ConstantValue vvalue = value.value;
		// check value type
		if(vtype.isPrimitive()){
			switch(vtype.baseType){
			// A boolean takes one byte, 1 for true and 0 for false; base types 3 and 6 both write
			// two bytes from the char value.
			case 1:
				code.writeByte(position, (byte) (vvalue.booleanValue()? 1 : 0));
				size = 1;
				break;
			case 2:
				code.writeByte(position, vvalue.byteValue());
				size = 1;
				break;
			case 6:
			case 3:
				code.writeShort(position, vvalue.charValue());
				size = 2;
				break;
			case 4:
				code.writeInt(position, vvalue.intValue());
				size = 4;
				break;
			case 5:
				code.writeLong(position, vvalue.longValue());
				size = 8;
				break;
			// Floating values go through the session's float encoder, whose int or long result is
			// written as 4 or 8 bytes.
			case 7:
			{
				code.writeInt(position, linker.session.getFloatEncoder().encodeFloat(vvalue.floatValue())); 
				size = 4;
			}
				break;
			case 8:
				code.writeLong(position, linker.session.getFloatEncoder().encodeDouble(vvalue.doubleValue()));
				size = 8;
				break;
			default:
				throw new UnsupportedOperation().withCode(35);
			}
			// The cursor moves past the written value, for example from 208 to 216 after a long.
			this.position = position + size;
		}else{
			throw new UnsupportedOperation().withCode(35);
		}
	}
	
	@Override
	public void visit(EntryRef expr){
		Entry entry = expr.entry;
		// A null target writes a 4-byte zero with no relocation; otherwise the entry writes its
		// own reference through emitReference with this emitter. Either way the cursor then
		// advances 4 bytes.
		if(entry==null)
			code.writeInt(position, 0);
		else
			entry.emitReference(this);
		position += 4;
	}
	
	@Override
	public void visit(TypeRef expr){
		Classifier classifier = expr.classifier;
		emitSymbolRef(classifier);
		position += 4;
	}
	
	/**
	 * The emit helpers do not move position themselves; the visits in this class advance it 4
	 * bytes after the call.
	 */
	public void emitSymbolRef(Classifier classifier){
		// The classifier's index is stored in place and relocated against the shared classifier
		// target at the same position.
		code.writeInt(position, classifier.index);
		writer.addRelocation(position, writer.classifierTarget);
	}
	
	public void emitConstRef(PoolReference entry){
		// The pool entry's start is stored in place and relocated against the target of its pool.
		code.writeInt(position, entry.start);
		writer.addRelocation(position, writer.targetOf(entry.pool));
	}
	
	public void emitEntryRef(Entry entry){
		// A zero word is written, and a relocation against the entry's target is recorded at the
		// same position.
		code.writeInt(position, 0);
		writer.addRelocation(position, writer.targetOf(entry));
	}

	@Override
	public void visit(PoolReference pool){
	}

}
