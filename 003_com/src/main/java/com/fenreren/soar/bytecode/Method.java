/*
 * Models one method of a loaded class: its access flags, its parsed descriptor, where its code and
 * exception table lie in the class file, and the basic-block graph built from its bytecode. The
 * constructor parses the descriptor into per-argument kinds and type names. resolveClasses later
 * loads those types through the owner's loader. resolveCode decodes the code, splits it into
 * blocks and marks the reachable ones; only after it has run do the handler accessors read the
 * exception table relative to baseIndex and exceptionRecordOffset. getSubclasses and
 * getSuperclasses compute and cache the overriding and overridden methods across the hierarchy,
 * which resolveHierarchy, hasAmbiguousOverride and getInlineCandidate walk; the remaining methods
 * count argument slots, look up local types and build symbol names.
 */
package com.fenreren.soar.bytecode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Kind codes used throughout: 3 reference, 4 'Z', 5 'C', 6 'F', 7 'D', 8 'B', 9 'S', 10 'I', 11
 * 'J', 12 void, and 0 for the second entry of a long or double.
 */
public class Method extends Referrer implements com.fenreren.soar.ir.Operand, com.fenreren.tree.model.MemberNode
{

	/**
	 * A field of this class, separate from the index handed to the superclass constructor; it
	 * starts at -2 and changes only through setIndex.
	 */
	public int index;

	public int maxStack;
	public int maxLocals;

	public int exceptionTableOffset;
	public int exceptionTableLength;

	/**
	 * number of handlers in the code
	 */
	public int exceptionHandlerCount;
	/**
	 * Null until addDeclaredClass first stores into it; after it grows, the array can be longer
	 * than declaredCount + 1.
	 */
	public RuntimeClass[] declaredClasses;
	/**
	 * index of the last element in "declaredClasses"
	 */
	public int declaredCount;
	/**
	 * One kind per argument entry, with the receiver first for instance methods; a long or double
	 * is followed by a 0 entry.
	 */
	public byte[] argKinds;
	/**
	 * Parallel to argKinds: a bare class name for object types, a full descriptor for arrays, and
	 * null for primitives, the receiver and the 0 entries.
	 */
	public char[][] argDescriptors;
	public RuntimeClass[] argClasses;
	/**
	 * Number of parameters plus the receiver, not JVM local slots; for an instance method (IJ)V it
	 * is 3.
	 */
	public int argSlots;
	public byte returnKind;
	public char[] returnDescriptor;
	/**
	 * Loaded by resolveClasses from returnDescriptor; it stays null for primitive and void
	 * returns.
	 */
	public RuntimeClass returnClass;
	public com.fenreren.soar.ir.MethodNode graph;
	public LocalVariable[] localVariables;
	public LineNumber[] lineNumbers;
	public Attribute[] attributes;
	public boolean markedUsed;
	/**
	 * Code blocks indexed by start pc, length codeLength + 1; other pcs hold null, and entry
	 * codeLength holds the unwind block or a standalone end block.
	 */
	public com.fenreren.soar.ir.BasicBlock[] blocks;
	/**
	 * Set to codeOffset by resolveCode; the handler accessors add it, and mergeKind and addSources
	 * subtract it from their indexes.
	 */
	public int baseIndex;
	public com.fenreren.soar.ir.BasicBlock entryBlock;
	public com.fenreren.soar.ir.BasicBlock exitBlock;
	public ExceptionHandler[] handlers;
	/**
	 * Set to codeLength by resolveCode, so baseIndex + exceptionRecordOffset is the offset just
	 * past the code bytes, where the exception table's u2 count sits.
	 */
	public int exceptionRecordOffset;
	public int codeStart;
	/** Class-file offsets of the code bytes and of the LocalVariableTable (0: none), and the code length. */
	public int codeOffset, localVariableTableOffset, codeLength;
	/** Decoded code by pc; return and unwind blocks of a synchronized method. */
	public Instruction[] instructions;
	public com.fenreren.soar.ir.BasicBlock returnBlock, unwindBlock;

	/**
	 * Computed once by getSuperclasses and getSubclasses, then returned unchanged.
	 */
	private Method[] superclassesCache;
	private Method[] subclassesCache;

	public com.fenreren.soar.codegen.FlowFrame frame;

	public com.fenreren.dataflow.analysis.LiveRange[] liveRanges;

	/**
	 * Set by resolveHierarchy so the mutual recursion over subclasses and superclasses stops;
	 * getInlineCandidate returns null once it is set.
	 */
	private boolean visited;

	private InlineState inlineState;

	/**
	 * parseDescriptor runs after the superclass constructor because it reads owner and isStatic().
	 * attributes starts empty so addAttribute can always copy it, and declaredCount -1 means no
	 * declared classes.
	 */
	public Method(RuntimeClass owner, char[] name, char[] descriptor, int flags, int index)
	{

		super(owner, name, descriptor, flags, index);
		slot = -1;
		exceptionTableOffset = -1;
		parseDescriptor();
		attributes = new Attribute[0];
		declaredCount = -1;
		this.index = -2;
		this.inlineState = InlineState.UNKNOWN;
	}

	@Override
	public void accept(Visitor visitor)
	{

		visitor.visit(this);
	}

	public void addAttribute(Attribute attribute)
	{

		// Each call copies into an array one element longer, so n additions copy O(n²) elements in
		// total.
		Attribute[] newAttributes = new Attribute[attributes.length + 1];
		System.arraycopy(attributes, 0, newAttributes, 0, attributes.length);
		newAttributes[attributes.length] = attribute;
		attributes = newAttributes;
	}

	public boolean isNative()
	{

		return (accessFlags & 0x100) != 0;
	}

	public boolean isNativeOrStatic()
	{

		// 0x100 is the native flag and 0x4000 is the bit that markStatic sets and isStaticInit
		// tests, so either bit makes this true.
		return (accessFlags & 0x4100) != 0;
	}

	public boolean isAbstract()
	{

		return (accessFlags & 0x400) != 0;
	}

	public boolean isConcrete()
	{

		return !isAbstract();
	}

	public boolean isStaticInit()
	{

		return (accessFlags & 0x4000) != 0;
	}

	public void markStatic()
	{

		accessFlags |= 0x4000;
	}

	public void markNative()
	{

		accessFlags |= 0x100;
	}

	/** The method a virtual call to this one runs: itself when no subclass overrides it, else null. */
	public Method getTarget()
	{

		return getSubclasses().length == 0 ? this : null;
	}

	public boolean hasHandlers()
	{

		return exceptionHandlerCount > 0;
	}

	/** True when the method is translated and its code calls no method. */
	public boolean isLeaf()
	{

		if(graph == null)
			return false;
		for(com.fenreren.soar.ir.BasicBlock block : graph.operands)
			for(int i = 0; i <= block.sequence.itemCount; i++)
				if(block.sequence.items[i] instanceof com.fenreren.soar.ir.nodes.Return)
					return false;
		return true;
	}

	public boolean isSynchronized()
	{

		return (accessFlags & 0x20) != 0;
	}

	public boolean isResolvable()
	{

		return owner.loader.resolver.canResolve(this);
	}

	public boolean isSyntheticInit()
	{

		// Compares names by reference, so both names must come from the same symbol pool.
		return !isStatic() && name == owner.loader.pool.initName;
	}

	public com.fenreren.soar.classfile.ClassFile getCodeAttribute()
	{

		return owner.classData;
	}

	/**
	 * Walks the descriptor from index 1 (just after '(') to ')', filling argKinds and
	 * argDescriptors, then reads the return type at the character after ')'. The arrays are sized
	 * (length - 2) * 2, enough for every parameter to take two entries, and are trimmed
	 * afterwards. Trace for an instance (IJ)V: kinds [3, 10, 11, 0], argSlots 3, returnKind 12.
	 */
	private void parseDescriptor()
	{

		final com.base.util.SymbolTable symbols = owner.loader.pool.symbols;

		int parameterSlots = 0;
		int argCounter = 0;
		if(!isStatic()) {
			parameterSlots += 4;
			argCounter++;
		}
		char descriptor[] = this.descriptor;
		int i = 1;
		byte[] kinds = new byte[(descriptor.length - 2) * 2];
		char[][] descriptors = new char[(descriptor.length - 2) * 2][];
		int last = -1;
		if(!isStatic()) {
			// receiver reference
			kinds[++last] = 3;
		}
		boolean scanning = true;
		while(scanning) {
			char c = descriptor[i];
			// Counted for every character read, including ')', which the ')' case takes back.
			argCounter++;
			switch(c) {
				case ')' :
					argCounter--;
					scanning = false;
					break;
				case 'B' :
					parameterSlots++;
					kinds[++last] = 8;
					break;
				case 'C' :
					parameterSlots += 2;
					kinds[++last] = 5;
					break;
				case 'D' :
					parameterSlots += 8;
					kinds[++last] = 7;
					// long and double take two entries
					last++;
					break;
				case 'F' :
					parameterSlots += 4;
					kinds[++last] = 6;
					break;
				case 'I' :
					parameterSlots += 4;
					kinds[++last] = 10;
					break;
				case 'J' :
					parameterSlots += 8;
					kinds[++last] = 11;
					last++;
					break;
				case 'S' :
					parameterSlots += 2;
					kinds[++last] = 9;
					break;
				case 'Z' :
					parameterSlots++;
					kinds[++last] = 4;
					break;
				case '[' :
				{
					int start = i;
					parameterSlots += 4;
					do
						i++;
					while(descriptor[i] == '[');
					if(descriptor[i] == 'L') {
						do
							i++;
						while(descriptor[i] != ';');
					}
					kinds[++last] = 3;
					descriptors[last] = symbols.intern(descriptor, start, i + 1);
					break;
				}
				default :
				{
					// 'L'
					parameterSlots += 4;
					// Stores only the class name between 'L' and ';'.
					int start = i + 1;
					kinds[++last] = 3;
					do
						i++;
					while(descriptor[i] != ';');
					descriptors[last] = symbols.intern(descriptor, start, i);
					break;
				}
			}
			// Steps past the last character handled; after ')' this leaves i on the return type.
			i++;
		}
		// Drops the unused tail so that argKinds.length is the real entry count, which the
		// counting methods rely on.
		if(last + 1 != kinds.length) {
			byte[] newKinds = new byte[last + 1];
			System.arraycopy(kinds, 0, newKinds, 0, last + 1);
			kinds = newKinds;
			char[][] newDescriptors = new char[last + 1][];
			System.arraycopy(descriptors, 0, newDescriptors, 0, last + 1);
			descriptors = newDescriptors;
		}
		this.argKinds = kinds;
		this.argDescriptors = descriptors;
		int returnKind;
		// Same kind codes as the parameters; an unknown return character throws
		// UnsupportedOperation with code 49.
		switch(descriptor[i]) {
			case 'B' :
				returnKind = 8;
				break;
			case 'C' :
				returnKind = 5;
				break;
			case 'D' :
				returnKind = 7;
				break;
			case 'F' :
				returnKind = 6;
				break;
			case 'I' :
				returnKind = 10;
				break;
			case 'J' :
				returnKind = 11;
				break;
			case 'L' :
				// As for parameters, an object return keeps only the class name and an array
				// return keeps its whole descriptor.
				returnDescriptor = symbols.intern(descriptor, i + 1, descriptor.length - 1);
				returnKind = 3;
				break;
			case 'S' :
				returnKind = 9;
				break;
			case 'V' :
				returnKind = 12;
				break;
			case 'Z' :
				returnKind = 4;
				break;
			case '[' :
				returnDescriptor = symbols.intern(descriptor, i, descriptor.length);
				returnKind = 3;
				break;
			default :
				throw new com.fenreren.soar.errors.UnsupportedOperation().withCode(49);
		}
		this.argSlots = argCounter;
		this.returnKind = (byte) returnKind;
	}

	/**
	 * Joins the kinds that reach a local slot from several sources. A source of 1 stands for the
	 * method's argument values and makes the result argKinds[slot] at once; any other source
	 * indexes sourceKinds after baseIndex is subtracted. Kind 4 gives way to any other kind, 8 to
	 * any kind but 4, and 9 to any kind but 4 and 8; every other kind stays. Example: kinds 4, 10,
	 * 8 (first to last) start at 4, become 8 from the last and then 10.
	 */
	public int mergeKind(int slot, int[] sources, int[] sourceKinds)
	{

		int base = baseIndex;
		int i = sources[0];
		int kind = i == 1 ? argKinds[slot] : sourceKinds[i - base];
		// Walks from the last source down to index 1, because index 0 supplied the starting kind.
		for(int n = sources.length; --n >= 1;) {
			int source = sources[n];
			if(source == 1)
				return argKinds[slot];
			int sourceKind = sourceKinds[source - base];
			switch(kind) {
				case 4 :
					if(sourceKind != 4)
						kind = sourceKind;
					break;
				case 8 :
					if(sourceKind != 4 && sourceKind != 8)
						kind = sourceKind;
					break;
				case 9 :
					if(sourceKind != 4 && sourceKind != 8 && sourceKind != 9)
						kind = sourceKind;
			}
		}
		return kind;
	}

	/**
	 * For each position i, keeps the set of distinct non-zero sources seen so far in sources[slot
	 * - baseIndex]. The first call for a slot builds one-element arrays and returns true. Later
	 * calls append only new values and report whether any were added, so a caller can repeat until
	 * nothing changes. A 0 means no source and leaves that position alone, possibly null.
	 * slotSources is indexed by each position of newSources, so newSources must not be longer than
	 * the first array stored.
	 */
	public boolean addSources(int slot, int[] newSources, int[][][] sources)
	{

		boolean changed = false;
		int[][] slotSources = sources[slot - baseIndex];
		int newLength = newSources.length;
		if(slotSources == null) {
			int[][] a = new int[newLength][];
			for(int i = newLength; --i >= 0;) {
				if(newSources[i] != 0) {
					(a[i] = new int[1])[0] = newSources[i];
				}
			}
			slotSources = a;
			sources[slot - baseIndex] = slotSources;
			return true;
		}
		else {
			for(int i = newLength; --i >= 0;) {
				int newSource = newSources[i];
				if(newSource == 0)
					continue;
				int[] a = slotSources[i];
				if(a == null)
					a = new int[0];
				boolean found = false;
				for(int j = a.length; --j >= 0;) {
					if(a[j] == newSource) {
						found = true;
						break;
					}
				}
				if(!found) {
					changed = true;
					int[] src = new int[a.length + 1];
					System.arraycopy(a, 0, src, 0, a.length);
					src[a.length] = newSource;
					slotSources[i] = src;
				}
			}
		}
		return changed;
	}

	/**
	 * Re-reads the descriptor instead of using returnDescriptor, and asks the owner's loader for
	 * the class on every call; primitive and void returns give null.
	 */
	public RuntimeClass getReturnClass()
	{

		char[] descriptor = this.descriptor;
		int i = 0;
		while(descriptor[++i] != ')')
			;
		char kind = descriptor[i + 1];
		if(kind == 'L') {
			char[] type = owner.loader.pool.symbols.intern(descriptor, i + 2, descriptor.length - 1);
			return owner.loader.loadClass(type, getOwnerReferrer());
		}
		else if(kind == '[') {
			char[] type = owner.loader.pool.symbols.intern(descriptor, i + 1, descriptor.length);
			return owner.loader.loadClass(type, getOwnerReferrer());
		}
		else
			return null;
	}

	/**
	 * Reads the LocalVariableTable at localVariableTableOffset: a u2 count, then 10-byte entries
	 * of start pc, length, name index, descriptor index and slot. An entry matches when start <=
	 * pc < start + length and its slot equals the requested one. The text comes from the u2 at
	 * entry offset 6. No table, no match, or a read past the class data all give null.
	 */
	public char[] findLocalDescriptor(int pc, int slot)
	{

		int table = localVariableTableOffset;
		if(table == 0)
			return null;

		// -1 is treated as the start of the method.
		if(pc == -1)
			pc = 0;

		com.fenreren.soar.classfile.ClassReader data = owner.classData.reader();

		int count = data.readU2(table);
		int index = table + 2;
		try {
			while(--count >= 0) {
				int start = data.readU2(index);
				if(pc < start || pc >= start + data.readU2(index + 2)) {
					index += 8 + 2;
					continue;
				}
				int entrySlot = data.readU2(index + 8);
				if(entrySlot == slot)
					return data.readName(index, 6, owner.loader.pool.symbols);
				index += 8 + 2;
			}
			return null;
		}
		catch(ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Prefers the type declared in the LocalVariableTable. Without one, it takes the kind from the
	 * load, store or iinc opcode that touches the slot. Opcodes arrive as signed bytes, so values
	 * above 127 appear negative, and ret is grouped with the reference kind. Any other opcode
	 * throws UnsupportedOperation with code 49.
	 */
	public byte lookupKind(int pc, int slot, byte opcode)
	{

		char[] type = findLocalDescriptor(pc, slot);
		if(type != null)
			return Descriptors.kindOf(type);
		int kind;
		switch(opcode) {
			case -124 : // iinc
			case 21 : // iload
			case 26 : // iload_0..3
			case 27 :
			case 28 :
			case 29 :
			case 54 : // istore
			case 59 : // istore_0..3
			case 60 :
			case 61 :
			case 62 :
				kind = 10;
				break;
			case -87 : // ret
			case 25 : // aload
			case 42 : // aload_0..3
			case 43 :
			case 44 :
			case 45 :
			case 58 : // astore
			case 75 : // astore_0..3
			case 76 :
			case 77 :
			case 78 :
				kind = 3;
				break;
			case 22 : // lload
			case 30 : // lload_0..3
			case 31 :
			case 32 :
			case 33 :
			case 55 : // lstore
			case 63 : // lstore_0..3
			case 64 :
			case 65 :
			case 66 :
				kind = 11;
				break;
			case 23 : // fload
			case 34 : // fload_0..3
			case 35 :
			case 36 :
			case 37 :
			case 56 : // fstore
			case 67 : // fstore_0..3
			case 68 :
			case 69 :
			case 70 :
				kind = 6;
				break;
			case 24 : // dload
			case 38 : // dload_0..3
			case 39 :
			case 40 :
			case 41 :
			case 57 : // dstore
			case 71 : // dstore_0..3
			case 72 :
			case 73 :
			case 74 :
				kind = 7;
				break;
			default :
				throw new com.fenreren.soar.errors.UnsupportedOperation().withCode(49);
		}
		return (byte) kind;
	}

	/**
	 * Exception table entry i is 8 bytes and starts 2 bytes past the code end, after the u2 count:
	 * start pc at +2, end at +4, handler at +6 and catch type at +8, relative to baseIndex +
	 * exceptionRecordOffset. Example: codeOffset 100, codeLength 20 and i 1 read the start pc at
	 * 130.
	 */
	public int getHandlerStart(int i)
	{

		return owner.classData.readU2(baseIndex + exceptionRecordOffset + 2 + i * 8);
	}

	public int getHandlerEnd(int i)
	{

		return owner.classData.readU2(baseIndex + exceptionRecordOffset + 4 + i * 8);
	}

	public int getHandlerPc(int i)
	{

		return owner.classData.readU2(baseIndex + exceptionRecordOffset + 6 + i * 8);
	}

	public int getCatchTypeIndex(int i)
	{

		return owner.classData.readU2(baseIndex + exceptionRecordOffset + 8 + i * 8);
	}

	/**
	 * A catch type index of 0 marks a handler that catches everything and gives null; any other
	 * index loads the class by name.
	 */
	public RuntimeClass getCatchType(int i)
	{

		int catchTypeIndex = getCatchTypeIndex(i);
		if(catchTypeIndex != 0) {
			char[] type = owner.classData.readNameByIndex(catchTypeIndex, owner.loader.pool.symbols);
			return owner.loader.loadClass(type, getOwnerReferrer());
		}
		else
			return null;
	}

	/**
	 * Every offset counts as covered in a synchronized method; otherwise an offset is covered when
	 * start <= offset < end for some handler.
	 */
	public boolean isInExceptionRange(int offset)
	{

		if(isSynchronized())
			return true;
		for(int i = exceptionHandlerCount; --i >= 0;) {
			int handlerStart = getHandlerStart(i);
			if(offset < handlerStart)
				continue;
			if(offset >= getHandlerEnd(i))
				continue;
			return true;
		}
		return false;
	}

	/**
	 * Grows declaredClasses by catching the failed store. The index is bumped before the store is
	 * tried. With a null array, declaredCount is already 0 and matches the new one-element array.
	 * With a full one-element array, the bump to 1 overflows, a 3-slot copy is made, and the new
	 * class lands at index 1.
	 */
	public void addDeclaredClass(RuntimeClass declaredClass)
	{

		try {
			declaredClasses[++declaredCount] = declaredClass;
		} catch(NullPointerException npe) {
			declaredClasses = new RuntimeClass[]{declaredClass};
		} catch(ArrayIndexOutOfBoundsException aie) {
			RuntimeClass[] newDeclaredClasses = new RuntimeClass[declaredCount + 2];
			System.arraycopy(declaredClasses, 0, newDeclaredClasses, 0, declaredCount);
			(declaredClasses = newDeclaredClasses)[declaredCount] = declaredClass;
		}
	}

	/**
	 * A class for which isSubclassOf(OBJECT_CLASS) or isSubclassOf(CLONEABLE_CLASS) holds always
	 * qualifies. Otherwise theClass must be a subclass of one of the first declaredCount + 1
	 * declared classes; there are none when declaredCount is -1.
	 */
	public boolean isDeclaredIn(RuntimeClass theClass)
	{

		if(theClass.isSubclassOf(ClassLoader.OBJECT_CLASS)
				|| theClass.isSubclassOf(ClassLoader.CLONEABLE_CLASS))
			return true;
		else {
			for(int i = declaredCount + 1; --i >= 0;)
				if(theClass.isSubclassOf(declaredClasses[i]))
					return true;
			return false;
		}
	}

	/**
	 * Looks in every class from owner.computeAllSubclasses() for a method with the same name and
	 * descriptor that isRelatedTo this one. Interface owners use findMethod and class owners use
	 * findDeclaredMethod. Duplicates are dropped by identity, and the trimmed array is cached, so
	 * it never reflects later changes to the hierarchy.
	 */
	public Method[] getSubclasses()
	{

		if(subclassesCache==null) {
			if(!isInheritable()) {
				subclassesCache=new Method[0];
			}
			else {
				char[] mname = name;
				char[] mdesc = descriptor;
				RuntimeClass[] allSubclasses = owner.computeAllSubclasses();
				int count = 0;
				// Sized by the number of subclasses, with at most one match each, so count cannot
				// overrun it.
				Method[] buffer = new Method[allSubclasses.length];
				for(int i = allSubclasses.length; --i >= 0;) {
					Method match;
					if(owner.isInterface())
						match = allSubclasses[i].findMethod(mname, mdesc);
					else
						match = allSubclasses[i].findDeclaredMethod(mname, mdesc);
					if(match != null && match.isRelatedTo(this) && notContains(buffer, match))
						buffer[count++] = match;
				}
				Method[] exact;
				System.arraycopy(buffer, 0, exact = new Method[count], 0, count);
				subclassesCache = exact;
			}
		}
		return subclassesCache;
	}

	/**
	 * Collects matching methods from every ancestor class through RuntimeClass.matchMethod, then
	 * the interface methods this one implements. For a class owner, that includes the interfaces
	 * of all its subclasses as well as its own. Duplicates fall out in the HashSet, so the cached
	 * array has no fixed order.
	 */
	public Method[] getSuperclasses()
	{

		if(superclassesCache==null) {
			if(!isInheritable() || owner == ClassLoader.NULL_CLASS) {
				superclassesCache = new Method[0];
			}
			else {
				Set resultAsSet = new HashSet();
				for(RuntimeClass rc = owner.superClass; rc != null; rc = rc.superClass) {
					Method withBody = RuntimeClass.matchMethod(this, rc);
					if(withBody != null && withBody != this) {
						resultAsSet.add(withBody);
					}
				}
				if(!owner.isInterface()) {
					RuntimeClass[] allSubclasses = owner.computeAllSubclasses();
					for(int j = 0; j < allSubclasses.length; j++) {
						addInterfaces(resultAsSet, allSubclasses[j].allInterfaces);
					}
				}
				addInterfaces(resultAsSet, owner.allInterfaces);

				superclassesCache = (Method[]) resultAsSet.toArray(new Method[0]);
			}
		}
		return superclassesCache;
	}

	/**
	 * For each interface declaring the same name and descriptor, adds that interface method and,
	 * recursively, its own superclasses. Removing this after each addition keeps the method out of
	 * its own list.
	 */
	private void addInterfaces(Set<Method> resultAsSet, Interface[] allInterfaces)
	{

		char[] n = name;
		char[] d = descriptor;
		for(int j = allInterfaces.length; --j >= 0;) {
			Method interfaceImplementation = allInterfaces[j].findDeclaredMethod(n, d);
			if(interfaceImplementation!=null && interfaceImplementation.isRelatedTo(this)) {
				resultAsSet.addAll(Arrays.asList(interfaceImplementation.getSuperclasses()));
				resultAsSet.add(interfaceImplementation);
				resultAsSet.remove(this);
			}
		}
	}

	/**
	 * Both methods must be inheritable; when cmp reports isStaticMethod, the owners' package names
	 * must also be the same object.
	 */
	public boolean isRelatedTo(Method cmp)
	{

		if(!cmp.isInheritable()||!isInheritable())
			return false;
		else if(cmp.isStaticMethod())
			return owner.getPackageName() == cmp.owner.getPackageName();
		else
			return true;
	}

	/**
	 * Returns the override declared directly in caller, or this method when caller declares none.
	 */
	public Method findOverride(RuntimeClass caller)
	{

		Method[] subclasses = getSubclasses();
		for(int i = subclasses.length; --i >= 0;) {
			if(subclasses[i].owner == caller)
				return subclasses[i];
		}
		return this;
	}

	/**
	 * Compares by identity, not equals.
	 */
	private static boolean notContains(Object[] buffer, Object value)
	{

		for(int i = buffer.length; --i >= 0;) {
			if(buffer[i] == value)
				return false;
		}
		return true;
	}

	public boolean isVisited()
	{

		return visited;
	}

	public boolean isInheritable()
	{

		return !isStatic() && !isSynthetic() && !isSyntheticInit();
	}

	/**
	 * Marks the method visited before recursing, so subclass and superclass lists that point at
	 * each other are walked once each; it asserts the method is inheritable.
	 */
	public void resolveHierarchy()
	{

		if(!visited) {
			visited = true;
			com.fenreren.util.Assert.check(isInheritable());
			Method[] subs = getSubclasses();
			for(int i = subs.length; --i >= 0;)
				subs[i].resolveHierarchy();
			Method[] supers = getSuperclasses();
			for(int i = supers.length; --i >= 0;)
				supers[i].resolveHierarchy();
		}
	}

	/**
	 * True when any superclass method reports ambiguity, or when more than one of this method and
	 * its subclass methods is inlinable. Example: this method is not inlinable and two overrides
	 * are, so the count reaches 2 and the result is true.
	 */
	public boolean hasAmbiguousOverride()
	{

		Method[] supers = getSuperclasses();
		for(int i = supers.length; --i >= 0;)
			if(supers[i].hasAmbiguousOverride())
				return true;
		int overridesCount = isInlinable() ? 1 : 0;
		Method[] subs = getSubclasses();
		for(int i = subs.length; --i >= 0;) {
			if(subs[i].isInlinable() && ++overridesCount > 1)
				return true;
		}
		return false;
	}

	/**
	 * True when there is no table or its u2 entry count is 0.
	 */
	public boolean lacksLocalVariableTable()
	{

		final int table = this.localVariableTableOffset;
		if(table == 0)
			return true;
		else
			return owner.classData.readU2(table) == 0;
	}

	/**
	 * Instance methods count as mismatched when environment.sizeOf gives a different size for kind
	 * 3 than for returnKind.
	 */
	public boolean isMismatched(com.fenreren.soar.Environment environment)
	{

		if(isStatic())
			return false;
		return environment.sizeOf((byte) 3) != environment.sizeOf(returnKind);
	}

	/**
	 * Adds 4 per reference entry and divides by 4, so the result is the number of reference
	 * arguments, receiver included.
	 */
	public int countRefs(com.fenreren.soar.Environment environment)
	{

		int refsSize = 0;
		for(int i = argKinds.length; --i >= 0;)
			if(argKinds[i] == 3)
				refsSize += 4;
		return refsSize >> 2;
	}

	/**
	 * Counts one per non-reference entry and one more for each long and double; references and the
	 * 0 fillers add nothing. For (IJ)V, [3, 10, 11, 0] gives 0 + 1 + 2 = 3.
	 */
	public int countSlots(com.fenreren.soar.Environment environment)
	{

		int slotsSize = 0;
		for(int i = argKinds.length; --i >= 0;) {
			if(argKinds[i] == 0)
				continue;
			if(argKinds[i] != 3)
				slotsSize += 4;
			if(argKinds[i] == 11
					|| argKinds[i] == 7)
				slotsSize += 4;
		}
		return slotsSize >> 2;
	}

	@Override
	public String getKindName()
	{

		return "_method_";
	}

	/**
	 * Only native methods have such a name; others throw UnsupportedOperation with code 49.
	 */
	public String toNativeName(char[] prefix)
	{

		if(!isNative())
			throw new com.fenreren.soar.errors.UnsupportedOperation().withCode(49);
		return Method.buildNativeName(prefix, owner.name, name);
	}

	/**
	 * Writes the prefix, then the class name with '/' as _1 and '_' as _11, then _1 and the
	 * unchanged method name. Example: prefix p, class a/b_c and method m give pa_1b_11c_1m.
	 */
	public static String buildNativeName(char[] prefix, char[] className, char[] methodName)
	{

		StringBuffer name = new StringBuffer().append(prefix);
		for(int i = 0; i < className.length; i++) {
			char c = className[i];
			if(c == '/')
				name.append("_1");
			else if(c == '_')
				name.append("_11");
			else
				name.append(className[i]);
		}
		name.append("_1").append(methodName);
		return name.toString();
	}

	/**
	 * Replaces the first seven characters of getSignature(), the length of _java_L, with base.
	 */
	public String toJavaNativeName(String base)
	{

		String sig = getSignature();
		return base + sig.substring("_java_L".length());
	}

	/**
	 * Joins the owner's mangled name, _methodoffset_, the mangled method name, and the descriptor
	 * as appendDescriptor writes it.
	 */
	public String getMethodOffsetName()
	{

		StringBuffer buffer = new StringBuffer();
		buffer.append(owner.getMangledName());
		buffer.append("_methodoffset_");
		RuntimeClass.appendMangled(buffer, name, 0, name.length);
		appendDescriptor(buffer);
		return buffer.toString();
	}

	public com.fenreren.tree.model.TreeNode[] getChildren()
	{

		return null;
	}

	@Override
	public com.fenreren.tree.model.TreeNode getParent()
	{

		return owner;
	}

	/**
	 * Concatenates the name and descriptor into a fresh array, for example foo(I)V.
	 */
	public char[] getNameAndDescriptor()
	{

		StringBuffer sb = new StringBuffer();
		sb.append(name).append(descriptor);
		int length = sb.length();
		char[] chars = new char[length];
		sb.getChars(0, length, chars, 0);
		return chars;
	}

	@Override
	public char[] getName()
	{

		return name;
	}

	@Override
	public char[] getDescriptor()
	{

		return descriptor;
	}

	@Override
	public int getIndex()
	{

		return index;
	}

	@Override
	public void setIndex(int index)
	{

		this.index = index;
	}

	public String getAotName()
	{

		return buildMangledName("AOT_", null);
	}

	public String getAotIdName()
	{

		return buildMangledName("AOT_", "_id");
	}

	public String getJavaName()
	{

		return buildMangledName("Java_", null);
	}

	/**
	 * Builds the prefix; the escaped package and '_' unless the owner is in the default package;
	 * the escaped short class name; '_'; and the escaped method name. If another method of the
	 * owner has the same name object, __ and the escaped parameter part follow, unless that part
	 * is empty; the suffix comes last. Example: an overloaded m(Ljava/lang/String;)V in p/A with
	 * AOT_ gives AOT_p_A_m__Ljava_lang_String_2.
	 */
	private String buildMangledName(String prefix, String suffix)
	{

		StringBuffer methodname = new StringBuffer(prefix);
		if(!owner.isDefaultPackage()) {
			String packagename = escapeName(owner.getPackageNameChars());
			methodname.append(packagename);
			methodname.append("_");
		}
		String classname = escapeName(owner.getShortNameChars());
		methodname.append(classname);
		methodname.append("_");
		methodname.append(escapeName(name));
		Method[] methods = owner.methods;
		boolean uniqueName = true;
		for(int index = methods.length; --index >= 0;) {
			Method methodIter = methods[index];
			// Names are compared by reference, so overloads are found only when their names share
			// one interned array.
			if(((methodIter != this) && (methodIter.name == name))) {
				uniqueName = false;
				break;
			}
		}
		if(!uniqueName) {
			String descriptorStr = new String(escapeName(getDescriptor()));
			try {
				// escapeName leaves parentheses alone, so they still bracket the parameters.
				int parenthesis_1 = descriptorStr.indexOf('(');
				int parenthesis_2 = descriptorStr.lastIndexOf(')');
				String argsDescriptor = descriptorStr.substring(parenthesis_1 + 1, parenthesis_2);
				if(argsDescriptor.length() > 0) {
					methodname.append("__");
					methodname.append(argsDescriptor);
				}
			} catch(IndexOutOfBoundsException e) {
				throw new com.fenreren.soar.errors.UnsupportedOperation().withCode(49);
			}
		}
		if(suffix != null) {
			methodname.append(suffix);
		}
		return methodname.toString();
	}

	/**
	 * Maps '/' to _, '_' to _1, ';' to _2, '[' to _3, '<' to _4 and '>' to _5, so <init> becomes
	 * _4init_5.
	 */
	private String escapeName(char[] nameChars)
	{

		char c;
		StringBuffer escapedName = new StringBuffer();

		for(int i = 0; i < nameChars.length; i++) {
			c = nameChars[i];
			if(c == '/')
				escapedName.append("_");
			else if(c == '_')
				escapedName.append("_1");
			else if(c == ';')
				escapedName.append("_2");
			else if(c == '[')
				escapedName.append("_3");
			else if(c == '<')
				escapedName.append("_4");
			else if(c == '>')
				escapedName.append("_5");
			else
				escapedName.append(c);
		}

		return escapedName.toString();
	}

	/**
	 * Counts primitive entries only: the long and double entries when with64BitValues is true,
	 * every other primitive when it is false. References and 0 fillers never count, so [3, 10, 11,
	 * 0] gives 1 either way.
	 */
	public int countArgs(boolean with64BitValues)
	{

		int size = 0;
		for(int i = argKinds.length; --i >= 0;) {
			byte argKind = argKinds[i];
			if(argKind == 0 || argKind == 3)
				continue;
			if(argKind == 11 || argKind == 7) {
				if(!with64BitValues)
					continue;
			}
			else if(with64BitValues)
				continue;
			size++;
		}
		return size;
	}

	/**
	 * Returns null once resolveHierarchy has visited this method, and throws code 12 on ambiguous
	 * overrides. Otherwise it prefers this method, then an inlinable superclass method, then an
	 * inlinable subclass method, scanning each list from its last element.
	 */
	public Method getInlineCandidate()
	{

		if(isVisited())
			return null;

		if(hasAmbiguousOverride())
			// Ambiguous override.
			throw new com.fenreren.soar.errors.UnsupportedOperation().withCode(12);
		if(isInlinable()) {
			// This is the one to inline!
			return this;
		}

		// Try to find one in the class or its subclasses/superclasses.

		Method[] supers = getSuperclasses();
		for(int i = supers.length; --i >= 0;) {
			Method candidate = supers[i];
			if(candidate.isInlinable()) {
				return candidate;
			}
		}

		Method[] subs = getSubclasses();
		for(int i = subs.length; --i >= 0;) {
			Method candidate = subs[i];
			if(candidate.isInlinable()) {
				return candidate;
			}
		}

		return null;
	}

	public boolean isInlinable()
	{

		return !isAbstract()
				&& (entryPoint || hasDirectCall());
	}

	public boolean returnsVoid()
	{

		return returnKind == 12;
	}

	/**
	 * Loads one class per non-null argument descriptor, so primitives, 0 fillers and the receiver
	 * stay null in argClasses. It also loads returnClass for object and array returns. Any of
	 * these loads may trigger further class loading.
	 */
	public void resolveClasses() {
		final ClassLoader loader = owner.loader;
		int numberOfArgs = argDescriptors.length;
		final RuntimeClass[] classes = argClasses = new RuntimeClass[numberOfArgs];
		for(int index = numberOfArgs; --index >= 0;) {
			char[] argType = argDescriptors[index];
			if(argType!=null) {
				classes[index] = loader.loadClass(argType, getOwnerReferrer());
			}
		}
		if(returnDescriptor!=null) {
			returnClass = loader.loadClass(returnDescriptor,getOwnerReferrer());
		}
	}

	/**
	 * Locates the exception table after the code bytes for the handler queries, decodes the code into
	 * {@code instructions} (by pc) and cuts it into basic blocks ({@code blocks}, by pc): the graph holds
	 * an entry block, for a synchronized method a prologue, the code blocks, then the return and unwind
	 * blocks of a synchronized method.
	 */
	public void resolveCode()
	{

		// These three fields are set even when the method has no code or its graph already exists,
		// so the handler accessors work in both cases.
		baseIndex = codeOffset;
		exceptionRecordOffset = codeLength;
		exceptionHandlerCount = exceptionTableLength;
		if(codeLength == 0 || graph != null)
			return;
		instructions = new Instruction[codeLength];
		// One extra element so that the pc just past the last instruction can be marked.
		boolean[] leaders = new boolean[codeLength + 1];
		leaders[0] = true;
		// Decodes the instructions in order; the instruction after a wide opcode (196) is built
		// with its wide flag set.
		for(int pc = 0, wide = -1; pc < codeLength; pc += instructions[pc].length()) {
			Instruction inst = instructions[pc] = new Instruction(this, pc, wide == pc);
			if(inst.opcode == (byte) 196)
				wide = pc + 1;
			int[] targets = inst.targets();
			for(int i = targets.length; --i >= 0;)
				leaders[targets[i]] = true;
			// The instruction after a branch or a flow-ending instruction starts a new block.
			if(targets.length > 0 || inst.endsFlow())
				leaders[pc + inst.length()] = true;
		}
		// Handler starts, ends and entry points also start blocks, so no range boundary falls
		// inside a block.
		for(int i = 0; i < exceptionHandlerCount; i++) {
			leaders[getHandlerStart(i)] = leaders[getHandlerEnd(i)] = leaders[getHandlerPc(i)] = true;
		}
		blocks = new com.fenreren.soar.ir.BasicBlock[codeLength + 1];
		java.util.List<com.fenreren.soar.ir.BasicBlock> order = new java.util.ArrayList<>();
		order.add(new com.fenreren.soar.ir.BasicBlock(0, 0));
		if(isSynchronized())
			order.add(new com.fenreren.soar.ir.BasicBlock(0, 0));
		// Extends each block up to the next leader; reaching codeLength relies on
		// leaders[codeLength] having been set by a final flow-ending or branching instruction, as
		// valid bytecode ensures.
		for(int pc = 0; pc < codeLength;) {
			int end = pc + instructions[pc].length();
			while(!leaders[end])
				end += instructions[end].length();
			com.fenreren.soar.ir.BasicBlock block = blocks[pc] = new com.fenreren.soar.ir.BasicBlock(pc, end);
			order.add(block);
			// A block is queued when the method is synchronized or the block starts inside some
			// handler range.
			block.queued = isSynchronized();
			for(int i = exceptionHandlerCount; --i >= 0;)
				block.queued |= pc >= getHandlerStart(i) && pc < getHandlerEnd(i);
			pc = end;
		}
		// A synchronized method also gets return and unwind blocks, and blocks[codeLength] names
		// the unwind block; otherwise that entry is a standalone empty block outside the order.
		if(isSynchronized()) {
			order.add(returnBlock = new com.fenreren.soar.ir.BasicBlock(codeLength, codeLength));
			order.add(unwindBlock = new com.fenreren.soar.ir.BasicBlock(codeLength, codeLength));
			blocks[codeLength] = unwindBlock;
		} else
			blocks[codeLength] = new com.fenreren.soar.ir.BasicBlock(codeLength, codeLength);
		com.fenreren.soar.ir.BasicBlock[] all = order.toArray(new com.fenreren.soar.ir.BasicBlock[0]);
		// Order index of the first code block: 1 after the entry block, or 2 after the entry and
		// prologue.
		int first = isSynchronized() ? 2 : 1;
		for(int i = 0; i < all.length; i++) {
			all[i].orderIndex = all[i].number = i;
			// Entry, prologue, return and unwind blocks start out reachable; code blocks wait for
			// markReachable.
			all[i].reachable = i < first || i >= all.length - (isSynchronized() ? 2 : 0);
			// Links entry to prologue and prologue to the first code block, then each code block
			// to the block before it. The return and unwind blocks, whose index equals codeLength,
			// get no fall-through link. Example, plain method with blocks B0 and B1: entry→B0,
			// B0→B1.
			if(i > 0 && i <= first)
				all[i - 1].fallTo(all[i]);
			else if(i > first && all[i].index < codeLength)
				all[i - 1].fallTo(all[i]);
		}
		// Reachability spreads from pc 0 and from each handler entry point.
		markReachable(0);
		for(int i = 0; i < exceptionHandlerCount; i++)
			markReachable(getHandlerPc(i));
		graph = new com.fenreren.soar.ir.MethodNode(this, all);
	}

	/** Marks the blocks that control reaches from the block at pc. */
	private void markReachable(int pc)
	{

		// pc must start a block, as every branch target and handler pc does. The depth-first
		// search follows the last instruction's targets and falls through when that instruction
		// does not end flow, and recursion depth grows with the longest chain of blocks.
		com.fenreren.soar.ir.BasicBlock block = blocks[pc];
		if(block.reachable)
			return;
		block.reachable = true;
		Instruction last = null;
		for(int i = block.index; i < block.endIndex; i += instructions[i].length())
			last = instructions[i];
		int[] targets = last.targets();
		for(int i = targets.length; --i >= 0;)
			markReachable(targets[i]);
		if(!last.endsFlow() && block.endIndex < codeLength)
			markReachable(block.endIndex);
	}

	public void markUsed()
	{

		markedUsed = true;
	}

	public static String describeAll(Method[] methods)
	{

		return describeFirst(methods, methods.length);
	}

	/**
	 * Lists the first n entries, printing null for empty ones, each followed by " at:", its index,
	 * a newline and a tab. For n > 0 the final newline is deleted, so n = 1 yields [X at:0, a tab,
	 * then ].
	 */
	public static String describeFirst(Method[] methods, int n)
	{

		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for(int i = 0; i < n; i++) {
			Method m = methods[i];
			if(m != null)
				buffer.append(m.toDisplayString());
			else
				buffer.append("null");
			buffer.append(" at:").append(i).append("\n\t");
		}
		if(n != 0)
			buffer.deleteCharAt(buffer.length() - 2);
		buffer.append("]");
		return buffer.toString();
	}

	@Override
	public String getKindLabel() {
		return "method";
	}

	public boolean isInlined() {
		return inlineState == InlineState.INLINED;
	}

	/**
	 * Moves only from UNKNOWN, so a method already marked not inlined stays that way, while
	 * markNotInlined overwrites any state.
	 */
	public void markInlined() {
		if(inlineState == InlineState.UNKNOWN) {
			inlineState = InlineState.INLINED;
		}
	}

	public void markNotInlined() {
		inlineState = InlineState.NOT_INLINED;
	}

	enum InlineState {UNKNOWN, INLINED, NOT_INLINED}

}
