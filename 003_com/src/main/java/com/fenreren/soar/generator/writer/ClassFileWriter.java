/*
 * Serializes one class model into a binary image section, in this order: a header, a properties
 * block, a loader table and a type table. Each loader and each type-table entry calls
 * accept(this), and that call is routed back into the write methods here. Every symbol reference
 * is written as a 4-byte slot, and the shared constant pool patches that slot later. Most record
 * writers work out their byte size in advance and compare it with the output position, throwing
 * code 30 on a mismatch. Loaders must be written before types, and computeHandlers must run for a
 * method before its handlers are written.
 */
package com.fenreren.soar.generator.writer;

import com.base.util.SymbolTable;
import com.fenreren.soar.bytecode.ArrayClassRef;
import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.ExceptionHandler;
import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.bytecode.Interface;
import com.fenreren.soar.bytecode.LoadingCause;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.Referrer;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.bytecode.SuperClass;
import com.fenreren.soar.bytecode.Visitor;
import com.fenreren.soar.classfile.ClassFile;
import com.fenreren.soar.codegen.ExecPoint;
import com.fenreren.soar.codegen.FlowFrame;
import com.fenreren.soar.codegen.FlowNode;
import com.fenreren.soar.errors.ErrorBuilder;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.soar.generator.layout.AttributeSet;
import com.fenreren.soar.generator.layout.ClassInfo;
import com.fenreren.soar.generator.layout.InfoTable;
import com.fenreren.soar.generator.pool.ConstantPool;
import com.fenreren.soar.ir.MethodNode;
import com.fenreren.soar.ir.Operand;
import com.fenreren.soar.locals.LocalVariable;
import com.fenreren.soar.model.ClassModel;
import com.fenreren.soar.output.ByteOutput;
import com.fenreren.soar.tools.DumpFilter;
import com.fenreren.soar.tools.JavaProperty;

import ist.linker.image.Section;
import ist.microjvm.IndexCounter;
import ist.objectfile.model.Symbol;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * A Visitor whose callbacks all append to a single ByteOutput buffer; finish() copies that buffer
 * into the result section and stores the section in the constant pool.
 */
public class ClassFileWriter extends Visitor implements Operand, ClassWriterSink {

	public static final int HEADER_SIZE = 4;
	/**
	 * It is only closed in finish(), and only when it is non-null.
	 */
	public FileWriter writer;
	public GenerationContext context;
	public ClassModel owner;
	/**
	 * This comes from the shared generation state, so each getNextIndex call uses up one value
	 * from a counter that is shared by every writer on the same context.
	 */
	public IndexCounter counter;
	/**
	 * This is the shared pool from the generation state; every symbol slot written here is
	 * registered with it through patch().
	 */
	public ConstantPool pool;
	public ByteOutput output;
	public Section result;
	public String className;
	/**
	 * writeLoaders sets this, and indexOfLoader reads it, so loader lookups before writeLoaders
	 * fail.
	 */
	ClassLoader[] loaders;
	/**
	 * The constructor reassigns these static fields every time, and the static getTypeCode reads
	 * them, so a writer must have been constructed before that method is used.
	 */
	protected static RuntimeClass stringClass;
	protected static RuntimeClass arrayClass;
	/**
	 * This is the fallback name written for a local variable whose symbol returns a null name.
	 */
	private final char[] UNKNOWN_NAME = new char[] {'u', 'n', 'k', 'n', 'o', 'w'};
	
	protected static RuntimeClass objectClass;

	/**
	 * The buffer is pre-sized from the owner's capacity, and the counter and pool are shared with
	 * the rest of the generation state.
	 */
	public ClassFileWriter(ClassModel owner, GenerationContext context) {
		this.owner = owner;
		this.context = context;
		this.counter = context.state.counter;
		this.pool = context.state.pool;
		this.output = new ByteOutput(owner.getCapacity());
		objectClass = ClassLoader.DEFAULT_LOCATION;
		stringClass = ClassLoader.STRING_CLASS;
		arrayClass = ClassLoader.ARRAY_CLASS;
	}

	public void generate() {
		// The result section is created before anything is written; the finally block makes
		// finish() store whatever bytes exist even if a later step throws.
		createResult();
		try {
			writeHeader(this.owner.getThisClass());
			writeProperties();
			writeLoaders();
			writeTypes();
		}
		finally {
			finish();
		}
	}

	private void writeProperties() {
		// Turns the owner's JavaProperty list into a java.util.Properties and writes it as a
		// 4-byte length followed by the bytes from Properties.store.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		List properties = owner.getProperties();
		Properties p = new Properties();
		for (Object object : properties) {
			JavaProperty property = (JavaProperty) object;
			// Properties is a Hashtable, so a null key or value throws NullPointerException here.
			p.put(property.key, property.value);
		}
		try {
			p.store(bout, null);
		} catch (IOException e) {
			// ignored
		}
		byte[] bytes = bout.toByteArray();
		output.writeInt(bytes.length);
		output.writeBytes(bytes);
	}

	public void createResult() {
		// This runs before any bytes are written; finish() later replaces result.store with the
		// bytes actually produced.
		result = pool.toResult(output.toByteArray());
	}

	public void writeLoaders() {
		// The loader table is written as a count, then one visited record per loader, then the
		// index of the main loader.
		this.loaders = this.owner.loaders;
		int count = this.loaders.length;
		output.writeInt(count);
		// This stays -1 when the main loader is not in the array.
		int mainIndex = -1;
		for (int i = 0, length = this.loaders.length; i < length; i++) {
			ClassLoader loader = this.loaders[i];
			loader.accept(this);
			if (loader == owner.mainLoader) {
				mainIndex = i;
			}
		}
		output.writeInt(mainIndex);
	}

	@Override
	public void writeLoaderInfo(ClassLoader loader) {
		// A loader record is an index slot, a byte that is 0 for virtual loaders and 1 otherwise,
		// and then the parent's position in the loader table, or -1 when there is no parent.
		output.writeIndex(loader.offset);
		output.writeByte((byte) (loader.isVirtual() ? 0 : 1));
		ClassLoader superLoader = loader.getSuper();
		int superIndex = superLoader == null ? -1 : indexOfLoader(superLoader);
		output.writeInt(superIndex);
	}

	private int indexOfLoader(ClassLoader loader) {
		// Searches from the end and compares by identity; a loader missing from the table throws
		// code 62.
		for (int i = loaders.length; --i >= 0;)
			if (loaders[i] == loader) return i;
		throw new UnsupportedOperation().withCode(62);
	}

	public void writeTypes() {
		// The count is lastIndex + 1, and the entries are visited from the last index down to 0;
		// an empty table with lastIndex -1 writes a count of 0 and no entries.
		InfoTable table = context.state.infos;
		int lastIndex = table.lastIndex;
		int count = lastIndex + 1;
		output.writeInt(count);
		RuntimeClass[] entries = table.entries;
		for (int i = lastIndex; i >= 0; i--) {
			entries[i].accept(this);
		}
	}

	public int getNextIndex() {
		return counter.next();
	}

	public int getSuffixNumber() {
		// Concatenates every decimal digit in the owner's name, so "A12b3" gives 123 and a name
		// with no digits gives 0; a long run of digits overflows int silently.
		char[] nameChars = this.owner.nameRef.getName().toCharArray();
		int result = 0;
		for (int i = 0; i < nameChars.length; i++)
			if (Character.isDigit(nameChars[i])) result = result * 10 + Character.digit(nameChars[i], 10);
		return result;
	}

	public byte getFlags() {
		return (byte) 0;
	}

	public void writeHeader(long stamp) {
		// getNextIndex uses up one counter value for each header written.
		int prefixValue = getSuffixNumber();
		int index = getNextIndex();
		byte flags = getFlags();

		output.writeLong(stamp);
		// writeSymbol writes a 4-byte placeholder and records it for patching, so this and the
		// super symbol each take 4 bytes.
		writeSymbol(0, pool.getThisIndex());
		writeSymbol(0, pool.getSuperIndex());
		output.writeInt(index);
		output.writeInt(prefixValue);
		output.writeByte(flags);
		byte synthFlag = owner.isSynthetic() ? (byte) 0x01 : (byte) 0x00;
		output.writeByte(synthFlag);
		// A fixed 4-byte constant sits between the flag bytes and the extra block; readers depend
		// on its position.
		output.writeInt(-1430532899); // B0 B1 B2 B3
		byte[] extraBytes = owner.getExtraBytes();
		// Null extra bytes are written as a length of 0 with no payload.
		if (extraBytes == null) {
			output.writeInt(0);
		} else {
			output.writeInt(extraBytes.length);
			output.writeBytes(extraBytes);
		}
		writeTrailer();
	}

	/**
	 * A hook that subclasses can override; by default it ends the header with one zero byte.
	 */
	protected void writeTrailer() {
		output.writeByte((byte) 0);
	}

	public void writeType(RuntimeClass type, byte typeCode) {
		int nameLength = type.name.length;
		int signatureLength = 0;
		ClassInfo layout = this.owner.getLayouts().get(type);
		int ifaceCount = 0;
		Interface[] ifaces = type.allInterfaces;
		ClassFile data = type.classData;
		// Interfaces are counted only when class data is present; without it ifaceCount stays 0
		// and none are written.
		if (data != null) {
			int methodsSize = ifaces.length;
			for (int i = methodsSize; --i >= 0;) {
				if (ifaces[i].included) ifaceCount++;
			}
		}
		AttributeSet attributes = layout.attributes;
		int attrCount = attributes != null ? layout.attributeCount : 0;
		signatureLength = type.signature == null ? 0 : type.signature.length;
		// The expected size starts with 63 fixed bytes (49 + 12 + 1 + 1). These are thirteen
		// 4-byte ints, a 4-byte symbol slot and three single bytes, plus the name and signature
		// bytes, 4 bytes per included interface, 8 length bytes per attribute and extraSize. The
		// attribute name and descriptor lengths are added inside the loops below.
		int result = 49
				+ nameLength + signatureLength
				+ 12
				+ ifaceCount * 4 + attrCount * 8 + 1
				+ extraSize(type) + 1;
		int mark = output.position();
		writeClassRef(0, type);
		output.writeByte(typeCode);
		output.writeInt(type.modifiers);
		// A missing superclass is written as -1 in place of the 4-byte symbol slot, so the size
		// stays the same.
		if (type.superClass == null) {
			output.writeInt(-1);
		} else {
			writeClassRef(0, type.superClass);
		}
		output.writeInt(nameLength);
		output.writeChars(type.name);
		output.writeInt(ifaceCount);
		if (ifaceCount > 0) {
			int methodsSize = ifaces.length;
			// Goes in reverse order with the same included filter used for ifaceCount, so the
			// count matches the slots written.
			for (int i = methodsSize; --i >= 0;) {
				Interface iface = ifaces[i];
				if (iface.included) writeClassRef(0, iface);
			}
		}
		output.writeInt(attrCount);
		// All attribute names are written first, then all descriptors, each with a 4-byte length
		// prefix.
		if (attributes != null) {
			Method[] entries = attributes.entries;
			for (int i = 0; i < attrCount; i++) {
				char[] nameChars = entries[i].name;
				output.writeInt(nameChars.length);
				output.writeChars(nameChars);
				result += nameChars.length;
			}
			for (int i = 0; i < attrCount; i++) {
				char[] descChars = entries[i].descriptor;
				output.writeInt(descChars.length);
				output.writeChars(descChars);
				result += descChars.length;
			}
		}
		output.writeInt(signatureLength);
		if (type.signature != null) {
			output.writeBytes(type.signature);
		}
		int fieldIndex = getFieldIndex(type);
		output.writeInt(fieldIndex);
		if (type.isInterface()) {
			Interface cons = (Interface) type;
			output.writeInt(cons.getConstantValue());
		} else {
			output.writeInt(0);
		}
		// This needs writeLoaders to have run; a loader not found in the table throws code 62.
		int loaderIndex = indexOfLoader(type.loader);
		output.writeInt(loaderIndex);
		output.writeInt(layout.maxStack);
		output.writeInt(layout.maxLocals);
		output.writeInt(layout.codeLength);
		output.writeInt(layout.codeOffset);
		output.writeByte(type.isMarked() ? (byte) 1 : (byte) 0);//marked
		output.writeByte(type.isAnnotation() ? (byte) 1 : (byte) 0);//annotation
		// extraSize must equal the number of bytes writeExtra writes, or the size check below
		// fails.
		output.writeInt(extraSize(type));
		writeExtra(type);
		if (mark + result != output.position()) { throw new UnsupportedOperation().withCode(30); }
	}

	/**
	 * A subclass hook; its return value is counted in the expected size and also written out as a
	 * field.
	 */
	public int extraSize(RuntimeClass type) {
		return 0;
	}

	public void writeExtra(RuntimeClass type) {
	}

	/**
	 * Looks the type up in the context's info table, not in the owner's layouts; a missing entry
	 * throws code 30.
	 */
	private int getFieldIndex(RuntimeClass type) {
		InfoTable table = context.state.infos;
		ClassInfo layout = table.lookup(type);
		if (layout == null) { throw new UnsupportedOperation().withCode(30); }
		return layout.fieldIndex;
	}

	public void finish() {
		// copy pending bytes
		result.store = new byte[output.position()];
		System.arraycopy(output.toByteArray(), 0, result.store, 0, output.position());
		// finalize
		pool.store(result);
		if (writer != null)
			try {
				writer.close();
			} catch (IOException e) {
				// ignored
			}
	}

	public void writeClass(RuntimeClass type, byte typeCode) {
		// A class record is the type record, then the field groups, then the count of included
		// methods and one code and locals block for each.
		writeType(type, typeCode);
		writeFields(type);
		Method[] allMethods = type.methods;
		int count = 0;

		// The count uses the same reverse range and included filter as the loop that writes, so
		// the two agree.
		for (int i = allMethods.length; --i >= 0;) {
			if (isMarked(allMethods[i])) count++;
		}
		output.writeInt(count);

		for (int i = allMethods.length; --i >= 0;) {
			if (isMarked(allMethods[i])) writeHandlers(allMethods[i]);
		}
	}

	private boolean isMarked(Method method) {
		return method.included;
	}

	@Override
	public void writeArrayClass(ArrayClassRef type) {
		// Array classes get only the type record, with typeCode 3, and no fields or methods.
		writeType(type, (byte) 3);
	}

	@Override
	public void writeInterface(Interface type) {
		writeClass(type, (byte) 2);
	}

	@Override
	public void writeSuperClass(SuperClass type) {
		writeClass(type, (byte) 1);
	}

	public void writeHandlers(Method method) {
		ExceptionHandler[] handlers;
		// A method with a frame must have been through computeHandlers, otherwise computedHandlers
		// is null and code 64 is thrown; a method without a frame writes no handlers.
		FlowFrame flow = method.frame;
		if (flow != null) {
			handlers = flow.computedHandlers;
		} else {
			handlers = new ExceptionHandler[] {};
		}
		if (handlers == null) throw new UnsupportedOperation().withCode(64);
		writeCodeAttr(method, handlers);
		writeLocals(method.graph);
	}

	public void writeCodeAttr(Method method, ExceptionHandler[] handlers) {
		int nameLength = method.name.length;
		int descLength = method.descriptor.length;
		int declaredCount = countIncluded(method);
		// The expected size is 58 fixed bytes plus the name and descriptor bytes, 4 per included
		// declared class, and handlerBytes, which is 12 per handler plus 4 per target.
		int result = 4 +
				(4 + nameLength) +
				(4 + descLength) +
				4 + 1 + 4 + 4 + 1 + 20 + 4 + 4 + 4 * declaredCount + 4 + handlerBytes(handlers);
		int base = output.position();
		// writing header
		if (method.codeStart == -1) {
			output.writeInt(-1);
		} else {
			writeReferrer(0, method);
		}
		writeUtf(method.name);
		writeUtf(method.descriptor);
		// writing def attributes
		output.writeInt(method.maxStack); // maxStack
		byte isCatcher = method.markedUsed ? (byte) 1 : (byte) 0;
		output.writeByte(isCatcher);
		// writing initial ranges
		FlowFrame flow = method.frame;
		if (flow != null) {
			// Code ranges are relative to method.codeStart and are written as the base of a
			// patched slot; for example codeStart 100 and frame codeStart 108 gives 8.
			int codeBase = flow.codeStart - method.codeStart;
			writeReferrer(codeBase, method);
			int codeOffset = flow.codeEnd - method.codeStart;
			writeReferrer(codeOffset, method);
		} else {
			output.writeInt(-1);
			output.writeInt(-1);
		}
		// writing handlers
		int length = handlers.length;
		output.writeInt(length);
		for (int i = 0; i < length; i++) {
			ExceptionHandler handler = handlers[i];
			// The handler's pc is also made relative to the method's code start.
			int startBase = handler.handlerPc - method.codeStart;
			writeReferrer(startBase, method);
			output.writeInt(handler.catchType);
			int[] targets = handler.targets;
			int targetCount = targets.length;
			output.writeInt(targetCount);
			for (int j = 0; j < targetCount; j++) {
				output.writeInt(targets[j]);
			}
		}
		// writing code defines
		byte verificationType = getVerificationType(method);
		output.writeByte(verificationType);
		int[] gcSlots = new int[4];
		MethodNode graph = method.graph;
		if (graph == null) {
			gcSlots[0] = -1;
			gcSlots[1] = -1;
			gcSlots[2] = -1;
			gcSlots[3] = -1;
		} else {
			// Slots 0 and 1 take highOffsets for the owner's first and second slot, slots 2 and 3
			// take lowOffsets, and all four are -1 when there is no graph.
			gcSlots[0] = graph.highOffsets[owner.getFirstSlot()];
			gcSlots[1] = graph.highOffsets[owner.getSecondSlot()];
			gcSlots[2] = graph.lowOffsets[owner.getFirstSlot()];
			gcSlots[3] = graph.lowOffsets[owner.getSecondSlot()];
		}
		for (int i = 0; i < 4; i++) {
			output.writeInt(gcSlots[i]);
		}
		output.writeInt(method.maxLocals);
		output.writeInt(method.exceptionTableOffset);
		output.writeInt(declaredCount);
		RuntimeClass[] declared = method.declaredClasses;
		// declaredCount is treated as a last index, so declaredCount 2 scans indices 2, 1 and 0;
		// countIncluded uses the same range.
		for (int i = method.declaredCount + 1; --i >= 0;) {
			if (declared[i].included) writeClassRef(0, declared[i]);
		}
		if (base + result != output.position()) { throw new UnsupportedOperation().withCode(30); }

	}

	private int countIncluded(Method method) {
		int count = 0;
		RuntimeClass[] declared = method.declaredClasses;
		for (int i = method.declaredCount + 1; --i >= 0;) {
			if (declared[i].included) {
				count++;
			}
		}
		return count;
	}

	public void writeLocals(MethodNode graph) {
		// A missing graph or an empty local-variable table writes a count of 0 and nothing else.
		if (graph == null || graph.method.localVariables == null || graph.method.localVariables.length == 0) {
			// no localvar table
			output.writeInt(0);
			writeLabel("LOCALS", 0);
			return;
		}
		Method method = graph.method;
		LocalsBuilder table = createLocalsTable(method);
		// localCount is also a last index, so 4 locals have localCount 3 and the count written is
		// 4.
		int count = table.localCount + 1;
		output.writeInt(count);
		writeLabel("LOCALS", count);
		// When the dump filter matches, the built table is printed to standard output.
		if (DumpFilter.matches(method.toString())) {
			System.out.println(table.toString());
		}
		for (int i = count; --i >= 0;) {
			LocalVariable localVar = table.localSlots[i];
			writeLocal(localVar, graph);
		}
	}

	/**
	 * A missing descriptor is written as length 0; the expected size is 21 fixed bytes plus the
	 * name and descriptor lengths.
	 */
	private void writeLocal(LocalVariable localVar, MethodNode graph) {
		char[] nameChars = localVar.symbol.getName();
		if (nameChars == null) {
			nameChars = UNKNOWN_NAME;
		}
		int nameLength = nameChars.length;
		char[] descChars = localVar.symbol.getDescriptor();
		if (descChars == null) {
			descChars = new char[]{};
		}
		int descLength = descChars.length;
		int result = 4 + nameLength + 4 + descLength + 4 + 1 + 4 + 4;
		int base = output.position();
		writeUtf(nameChars);
		writeUtf(descChars);
		output.writeInt(localVar.type.code);
		output.writeByte((byte) localVar.type.kind);
		// The end pc is written before the start pc, and both are relative to the method's code
		// start.
		output.writeInt(localVar.endPc - graph.method.codeStart);
		output.writeInt(localVar.startPc - graph.method.codeStart);
		if (base + result != output.position()) { throw new UnsupportedOperation().withCode(30); }
	}

	/**
	 * Writes nothing, so it adds no bytes to any size check.
	 */
	private void writeLabel(String label, int count) {
		// intentionally empty
	}

	/**
	 * Writes a 4-byte char count, then one byte per char holding only the low 8 bits of that char.
	 */
	public void writeUtf(char[] chars) {
		int length = chars.length;
		output.writeInt(length);
		for (int i = 0; i < length; i++) {
			output.writeByte((byte) chars[i]);
		}
	}

	public void computeHandlers(Method method) {
		FlowFrame flow = method.frame;
		if (flow == null) {
			/*
			 * no flow frame
			 */
			return;
		}
		// Results are cached in the frame, so calling this again does nothing.
		if (flow.computedHandlers != null) {
			/*
			 * computed already
			 */
			return;
		}
		ExceptionHandler[] handlers = method.handlers;
		if (handlers == null) {
			// With no handler table, the method is reported only for non-native methods when debug
			// flag 64 is on; an empty handler array is stored either way.
			if (!method.isNative() && (ClassModel.debugFlags.isEnabled(64))) {
				owner.log.report(new ErrorBuilder().message(method.toString()));
			}
			flow.computedHandlers = new ExceptionHandler[] {};
			return;
		}
		/*
		 * duplicate handlers
		 */
		int handlerCount = handlers.length;
		// Only the array is copied; the handler objects are shared, so updateHandlerPc also
		// changes the handlers in method.handlers.
		ExceptionHandler[] workingHandlers = new ExceptionHandler[handlerCount];
		System.arraycopy(handlers, 0, workingHandlers, 0, handlerCount);
		/*
		 * collect echoes
		 */
		FlowNode[] nodes = flow.nodeStack;
		int fence = flow.top;
		// top and lastIndex are inclusive bounds, and every execution point plus each catch target
		// is matched against the handler areas.
		for (int i = 0; i <= fence; i++) {
			FlowNode node = nodes[i];
			ExecPoint[] points = node.points;
			int pointFence = node.lastIndex;
			for (int j = 0; j <= pointFence; j++) {
				updateHandlerPc(points[j], workingHandlers);
			}
			if (node.catchNode != null) {
				updateHandlerPc(node.catchNode.target, workingHandlers);
			}
		}
		/*
		 * sort handlers: handler pc ascending
		 */
		Arrays.sort(workingHandlers, new Comparator<ExceptionHandler> () {
			@Override
			public int compare(ExceptionHandler left, ExceptionHandler right) {
				return (left.handlerPc - right.handlerPc);
			}
		});
		/*
		 * merge handlers sharing the same handler pc
		 */
		ExceptionHandler[] mergedHandlers = new ExceptionHandler[handlerCount];
		// Handlers that share a handler pc are folded into one, keeping the higher catch type; for
		// example pcs -1, 4, 4 and 9 with catch types 2 and 5 at pc 4 give two handlers, at pc 4
		// with type 5 and at pc 9.
		int lastCount = -1;
		for (int i = 0; i < handlerCount; i++) {
			ExceptionHandler handler = workingHandlers[i];
			if (handler.handlerPc == -1) continue; /* ignore dead code */
			if (lastCount != -1 && handler.handlerPc == mergedHandlers[lastCount].handlerPc) {
				/*
				 * echoes last one, keep the one with the higher catch type
				 */
				if (handler.catchType > mergedHandlers[lastCount].catchType) {
					mergedHandlers[lastCount] = handler;
				}
			} else {
				// new area
				mergedHandlers[++lastCount] = handler;
			}
		}
		/*
		 * truncate handlers
		 */
		if (handlerCount != (lastCount + 1)) {
			handlerCount = lastCount + 1;
			ExceptionHandler[] tmpHandlers = new ExceptionHandler[handlerCount];
			System.arraycopy(mergedHandlers, 0, tmpHandlers, 0, handlerCount);
			mergedHandlers = tmpHandlers;
		}
		/*
		 * final merge pass
		 */
		mergedHandlers = mergeHandlers(method, mergedHandlers);
		/*
		 * store result
		 */
		flow.computedHandlers = mergedHandlers;
	}

	private int handlerBytes(ExceptionHandler[] handlers) {
		int result = 0;
		for (int i = handlers.length; --i >= 0;) {
			result += handlers[i].targets.length * 4;
			result += 12;
		}
		return result;
	}

	private void updateHandlerPc(ExecPoint echo, ExceptionHandler[] handlers) {
		// Execution points with sourceIndex -1 are ignored.
		int pc = echo.sourceIndex;
		if (pc == -1) return;
		/*
		 * find exception area
		 */
		int index = 0;
		// The linear search expects handlers ordered by ascending startPc; with starts 0, 10 and
		// 20, pc 15 stops at index 2 and picks the handler at index 1.
		for (int lastIndex = handlers.length; index < lastIndex; index++) {
			if (handlers[index].startPc > pc) break;
		}
		/*
		 * here target handler is index -1
		 */
		if (index == 0) return; /* before the first area */
		ExceptionHandler handler = handlers[(index == 0) ? 0 : index - 1];
		int handlerPc = echo.offset;
		// Over all echoes the handler keeps the smallest offset, or the first one if it was still
		// -1.
		if (handler.handlerPc == -1 || handlerPc < handler.handlerPc) {
			/*
			 * update handler pc
			 */
			handler.handlerPc = handlerPc;
		}
	}

	public void writeFields(RuntimeClass type) {
		// After the field infos come five groups, byte/boolean, char/short, int/float, long/double
		// and reference, each written as an included count followed by referrer records.
		try {
			FieldInfo[] fieldRefs = null;
			// The object class writes only its special fields.
			if (type == objectClass) {
				fieldRefs = findSpecialFields();
			} else {
				fieldRefs = type.fields;
			}

			int count = countMarked(fieldRefs);
			output.writeInt(count);
			writeFieldInfos(fieldRefs, count);

			// byteRefs
			if (type == objectClass) {
				// For the object class this empty array stays in place for every later group,
				// because the following reassignments are skipped for that class.
				fieldRefs = new FieldInfo[0];
			} else {
				fieldRefs = type.byteOrBooleanFields;
			}
			count = countMarked(fieldRefs);
			output.writeInt(count);
			writeFieldRefs(fieldRefs, 0, count);

			// charRefs
			if (type != objectClass) fieldRefs = type.charOrShortFields;
			count = countMarked(fieldRefs);
			output.writeInt(count);
			writeFieldRefs(fieldRefs, 1, count);

			// intRefs
			if (type != objectClass) fieldRefs = type.intOrFloatFields;
			count = countMarked(fieldRefs);
			output.writeInt(count);
			writeFieldRefs(fieldRefs, 2, count);

			// longRefs
			if (type != objectClass) fieldRefs = type.longOrDoubleFields;
			count = countMarked(fieldRefs);
			output.writeInt(count);
			writeFieldRefs(fieldRefs, 3, count);

			// objectRefs
			if (type != objectClass) fieldRefs = type.referenceFields;
			count = countMarked(fieldRefs);
			output.writeInt(count);
			writeFieldRefs(fieldRefs, 4, count);
		} catch (IOException e) {
			new ErrorBuilder().ioError(className);
		}
	}

	protected FieldInfo[] findSpecialFields() {
		// Looks up the int fields "length" and "hashcode" on the object class and returns only
		// those that are found, hashcode first because the loop runs backwards.
		int count = 2;
		FieldInfo[] methods = new FieldInfo[count];
		int index = -1;
		String[] names = {"length", "hashcode"};
		String[] descs = {"I", "I"};

		// look up the int members length and hashcode
		for (int i = count; --i >= 0;) {
			SymbolTable symbols = owner.constants.symbols;
			char[] methodName = symbols.internRange(names[i].toCharArray(), 0, names[i].length());
			char[] methodDesc = symbols.internRange(descs[i].toCharArray(), 0, descs[i].length());
			FieldInfo method = objectClass.lookupField(methodName, methodDesc, false);
			if (method != null) methods[++index] = method;
		}

		// index is at most count - 1, so this trim always runs and cuts the array down to the
		// fields that were found.
		if (index != count) {
			FieldInfo[] resized = new FieldInfo[index + 1];
			System.arraycopy(methods, 0, resized, 0, index + 1);
			methods = resized;
		}
		return methods;
	}

	private int countMarked(FieldInfo[] refs) {
		int count = 0;
		for (int i = refs.length; --i >= 0;) {
			if (refs[i].included) count++;
		}
		return count;
	}

	public void writeFieldInfos(FieldInfo[] infos, int count) throws IOException {
		int mark = 0;
		for (int i = infos.length; --i >= 0;) {
			FieldInfo info = infos[i];
			if (!info.included) continue;
			mark++;
			// The expected size is 12 fixed bytes (flags, offset and index) plus the two
			// length-prefixed strings and one descriptor byte.
			int result = 12 + (4 + info.name.length) + (4 + info.descriptor.length) + 1;
			int base = output.position();

			output.writeInt(info.accessFlags);
			writeUtf(info.name);
			writeUtf(info.descriptor);
			output.writeInt(info.offset);
			output.writeInt(info.index);
			byte descriptorCode = descriptorCode(info.descriptor, info.owner.loader, info.getOwnerReferrer());
			output.writeByte(descriptorCode);
			if (base + result != output.position()) { throw new UnsupportedOperation().withCode(30); }
		}
	}

	public void writeFieldRefs(FieldInfo[] refs, int refType, int count) throws IOException {
		int mark = 0;
		for (int i = refs.length; --i >= 0;) {
			FieldInfo info = refs[i];
			if (!info.included) continue;
			mark++;
			// This is 4 more than a field info because of the leading referrer slot.
			int result = 16 + (4 + info.name.length) + (4 + info.descriptor.length) + 1;
			int base = output.position();
			writeReferrer(0, info);
			output.writeInt(info.accessFlags);
			writeUtf(info.name);
			writeUtf(info.descriptor);
			output.writeInt(info.offset);
			output.writeInt(info.index);
			byte descriptorCode = descriptorCode(info.descriptor, info.owner.loader, info.getOwnerReferrer());
			output.writeByte(descriptorCode);
			if (base + result != output.position()) { throw new UnsupportedOperation().withCode(30); }
		}
	}

	private byte getVerificationType(Method method) {
		// A missing graph gives 0, a graph without a range gives 0x56, and any other method gets
		// the type code of its owner.
		if (method.graph == null) return 0;
		if (method.graph.range == null) return 0x56;
		return getTypeCode(method.owner);
	}

	public static byte getTypeCode(RuntimeClass clazz) {
		// The class checks run with the fixed class as the receiver and clazz as the argument, and
		// the first one that matches wins; anything left over gets 0x4C.
		if (clazz.isPrimitive()) {
			return 0x5b;
		} else if (objectClass.isSubclassOf(clazz)) {
			return 0x73;
		} else if (stringClass.isSubclassOf(clazz)) {
			return 0x74;
		} else if (arrayClass.isSubclassOf(clazz)) {
			return 0x63;
		} else {
			return 0x4C;
		}
	}

	public static byte primitiveCode(int typeId) {
		// Maps type ids 3 to 12 to descriptor letters; any other id throws code 30.
		switch (typeId) {
			case 3:
				return 0x4c; /* L */
			case 4:
				return 0x5A; /* Z */
			case 5:
				return 0x43; /* C */
			case 6:
				return 0x46; /* F */
			case 7:
				return 0x44; /* D */
			case 8:
				return 0x42; /* B */
			case 9:
				return 0x53; /* S */
			case 10:
				return 0x49; /* I */
			case 11:
				return 0x4a; /* J */
			case 12:
				return 0x56; /* V */
			default:
				throw new UnsupportedOperation().withCode(30);
		}

	}

	public byte descriptorCode(char[] descriptor, ClassLoader loader, LoadingCause source) {
		byte result;
		// Primitive, array and void descriptors give their own first letter; any other leading
		// char throws code 30.
		switch (descriptor[0]) {
			case 'Z':
				result = (byte) 'Z';
				break;
			case 'B':
				result = (byte) 'B';
				break;
			case 'S':
				result = (byte) 'S';
				break;
			case 'I':
				result = (byte) 'I';
				break;
			case 'F':
				result = (byte) 'F';
				break;
			case 'C':
				result = (byte) 'C';
				break;
			case 'J':
				result = (byte) 'J';
				break;
			case 'D':
				result = (byte) 'D';
				break;
			case 'L':
				// Interns a subrange of the descriptor that starts after 'L', resolves it through
				// the given loader, and raises a missing-class error when it is not found.
				char[] subdesc = owner.constants.symbols.internRange(descriptor, 1, descriptor.length - 1);
				RuntimeClass clazz = loader.loadClass(subdesc, source);
				if (clazz == null) {
					throw new ErrorBuilder().missingClass(subdesc, loader, source);
				}
				result = getTypeCode(clazz);
				break;
			case '[':
				result = (byte) '[';
				break;
			case 'V':
				result = (byte) 'V';
				break;
			default:
				throw new UnsupportedOperation().withCode(30);
		}
		return result;
	}

	public LocalsBuilder createLocalsTable(Method method) {
		// Builds a fresh LocalsBuilder on every call; nothing is cached.
		LocalsBuilder table = new LocalsBuilder(owner);
		table.build(method);
		return table;
	}

	private ExceptionHandler[] mergeHandlers(Method method, ExceptionHandler[] handlers) {
		// The final pass hands the already deduplicated handlers to a HandlerMerger and returns
		// its merged array.
		HandlerMerger merger = new HandlerMerger(handlers);
		merger.merge(method);
		return merger.merged;
	}

	public void writeClassRef(int base, RuntimeClass clazz) {
		writeSymbol(base, pool.indexOf((Object) clazz));
	}

	public void writeReferrer(int base, Referrer referrer) {
		writeSymbol(base, pool.indexOf(referrer));
	}

	public void writeSymbol(int base, Symbol value) {
		// Writes base as a 4-byte placeholder at the current position and registers that offset
		// with the pool, which later patches in the symbol.
		int offset = output.position();
		output.writeInt(base);
		pool.patch(offset, value);
	}
}
