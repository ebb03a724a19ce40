/*
 * Models a class as it is loaded and linked, built from its parsed class file and tied to its
 * loader, super class and interfaces. loadInterfaces (or setInterfaces) builds the direct and
 * transitive interface lists. link then links the super class and every interface first, then runs
 * layoutFields, layoutMethods and resolveAttributes in that order, and marks the class LOADED. The
 * layout steps read raw structures through the class file's reader and split the fields into
 * instance and per-kind static groups. They also number the instance slots and the dispatch slots
 * on top of the super class's counts. Every name lookup compares char arrays by reference, so
 * names must come interned from the loader pool's symbol table.
 */
package com.fenreren.soar.bytecode;

import com.base.util.SymbolTable;
import com.fenreren.soar.ConstantPool;
import com.fenreren.soar.classfile.ClassFile;
import com.fenreren.soar.classfile.ClassReader;
import com.fenreren.soar.errors.InterfaceExpected;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.tools.model.ClassModel;
import com.types.api.model.core.TypeDescriptor;

import java.util.ArrayList;

/**
 * Shared base for loaded types; getSubClasses casts to SuperClass and loadInterfaces casts to
 * Interface, and each concrete kind supplies canCastTo and canAssignTo.
 */
public abstract class RuntimeClass extends ClassElement implements TypeDescriptor, ClassModel {
    
    /**
     * When null, the constructor gives the class modifiers 1, the ACC_PUBLIC bit tested by
     * isPublic.
     */
    public ClassFile classData;
    /**
     * Internal name with '/' separators, e.g. "java/lang/String"; the package and short names are
     * cut from it at the last '/'.
     */
    public char[] name;
    protected char[] shortName;
    private char[] packageName;
    
    public SuperClass superClass;
    /**
     * Direct subclasses, plus implementing classes when this is an interface, because
     * setInterfaces registers each implementor here. Starts as a shared empty array and is
     * replaced by a longer copy on each addSubclass.
     */
    public RuntimeClass[] subClasses;
    /**
     * Cache filled by computeAllSubclasses; null until its first call.
     */
    RuntimeClass[] allSubclasses;
    public ClassElement[] attributes;
    public ClassLoader loader;
    public int modifiers;
    
    /**
     * Interfaces named directly in the class file, in declared order.
     */
    public Interface[] interfaces;
    /**
     * Transitive interface set built by setInterfaces; null until then, and lookupField reads its
     * length without a null check.
     */
    public Interface[] allInterfaces;
    
    /**
     * After layoutFields this holds only the instance fields; static fields go to the five arrays
     * below, chosen by the first descriptor character.
     */
    public FieldInfo[] fields;
    public FieldInfo[] byteOrBooleanFields;
    public FieldInfo[] charOrShortFields;
    public FieldInfo[] intOrFloatFields;
    public FieldInfo[] longOrDoubleFields;
    public FieldInfo[] referenceFields;
    /**
     * Instance slot count including the super class's slots; a field whose descriptorId is above 4
     * takes two slots.
     */
    public int fieldSlots;
    /**
     * The size of the dispatch table: the super class's table, then the class's new virtual methods in the order
     * it lists its methods (an interface: its own methods from 0). A virtual method's index is its {@code slot}.
     */
    public int methodSlots;
    /** The id under which the virtual machine binds the natives of the class, -1 when it binds none. */
    public int nativeId = -1;
    
    public Method[] methods;
    public char[] signature;
    /**
     * -1 means not yet assigned; getId refuses to read it and setId accepts only one assignment.
     */
    private int id;
    
    public int flags;
    /**
     * Starts at UNLOADED; link sets it to LOADED, and isInitialized compares it against
     * INITIALIZED.
     */
    public int state;
    public static final int UNLOADED = 0;
    public static final int LOADED = 1;
    public static final int PREPARED = 2;
    public static final int RESOLVED = 3;
    public static final int INITIALIZED = 6;
    
    public static final String JAVA_PREFIX = "_java_";

    /**
     * Bumped by pin, which never leaves it at 0.
     */
    public int pinCount;
    /**
     * Starts at -2 and is read and written only through getMark and setMark.
     */
    public int mark;
    public int lockCount;
    /** True when the type is written to the program's output. */
    public boolean included;
    
    private final LoadingCause loadCause;

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_PARTIAL = 1;
    public static final int LEVEL_FULL = 2;
    
    private static final RuntimeClass[] NO_CLASSES = new RuntimeClass[0];
    /**
     * Backs isMarked and mark; it is separate from the int mark field.
     */
    private boolean resolved;
    /**
     * Lazily built by getMangledName and kept for later calls.
     */
    private String mangledName;
    
    public RuntimeClass(ClassFile classData, char[] name, SuperClass superClass, ClassLoader loader, LoadingCause cause) {
        this.name = name;
        this.superClass = superClass;
        this.classData = classData;
        // The loading cause is required, so construction fails at once if it is missing.
        if (cause == null) {
            throw new NullPointerException("Loading cause not specified");
        }
        this.loadCause = cause;
        this.modifiers = classData != null ? classData.getModifiers():1;
        this.loader = loader;
        state = UNLOADED;
        resolved = false;
        id = -1;
        mark = -2;
        subClasses = NO_CLASSES;
        // The new class registers itself with its super class at construction, so the super
        // class's subClasses grows before this class is linked.
        if(superClass != null){
            superClass.addSubclass(this);
        }
    }
    
    /**
     * Throws the UnsupportedOperation with code 87 while no id has been assigned.
     */
    public int getId(){
        if(id==-1){
            throw new UnsupportedOperation().withCode(87);
        }
        return id;
    }
    
    /**
     * An id can be set once; a second call throws code 86. Passing -1 leaves the id unassigned, so
     * a later call may still set it.
     */
    public void setId(int id){
        if(this.id!=-1){
            throw new UnsupportedOperation().withCode(86);
        }
        this.id = id;
    }
    
    /**
     * Example: when pinCount is -1, the increment yields 0, so the recursive call moves it to 1,
     * and both calls return 1.
     */
    public int pin(){
        // 0 is skipped when the counter wraps around
        if(++pinCount==0){
            pin();
        }
        return pinCount;
    }
    
    /**
     * Copy-on-append: each call allocates an array one longer, and duplicates are not checked.
     */
    public void addSubclass(RuntimeClass cl){
        RuntimeClass[] old = subClasses;
        int len = old.length;
        subClasses = new RuntimeClass[len+1];
        System.arraycopy(old, 0, subClasses, 0, len);
        subClasses[len] = cl;
    }
    
    /**
     * Walks only the super class chain starting at this class itself, so a class counts as its own
     * subclass; interfaces are not consulted.
     */
    public boolean isSubclassOf(RuntimeClass clazz) {
        for (RuntimeClass c = this; c != null; c = c.superClass) {
            if (c == clazz) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isPublic() {
        // ACC_PUBLIC
        return (modifiers & 0x1) != 0;
    }
    
    @Override
    public boolean isSuperClassType() {
        return false;
    }
    
    @Override
    public boolean isPrimitive() {
        return false;
    }
    
    @Override
    public boolean isInterface() {
        return false;
    }
    
    @Override
    public boolean isAbstract() {
        // ACC_ABSTRACT
        return (short)(modifiers & 0x400) != 0;
    }

    public boolean isFinal() {
        // ACC_FINAL
        return (short)(modifiers & 0x10) != 0;
    }

    public boolean isDeprecated() {
        return (modifiers & 0x8000) != 0;
    }

    public boolean isAnnotation(){
        // ACC_ANNOTATION
        return (modifiers & 0x2000) != 0;
    }

    /**
     * Tries compareWith and then each of its super classes in turn, and returns the first method
     * that matchMethod accepts, or null at the top of the chain.
     */
    public static Method lookupMethod(Method original, RuntimeClass compareWith) {
        while (compareWith != null) {
            Method m = matchMethod(original, compareWith);
            if (m != null) {
                return m;
            }
            compareWith = compareWith.superClass;
        }
        return null;
    }

    /**
     * A candidate needs the same interned name and descriptor, and original.isRelatedTo must also
     * accept it.
     */
    public static Method matchMethod(Method original, RuntimeClass compareWith) {
        Method m = compareWith.findDeclaredMethod(original.name, original.descriptor);
        if (m != null && original.isRelatedTo(m)) {
            return m;
        }
        return null;
    }
    
    public char[] getPackageName() {
        if (packageName == null) {
            computePackageName();
        }
        return packageName;
    }
    
    /**
     * The scan stops at the last '/' or at index 0, and index 0 itself is never tested. Example:
     * "java/lang/String" stops at 9, giving "java/lang"; "Foo" runs down to 0, giving an empty
     * package.
     */
    protected void computePackageName() {
        SymbolTable symb = loader.pool.symbols;
        char[] c = name;
        int i = c.length;
        while(--i>0 && c[i]!='/');
        packageName = symb.internRange(c, 0, i);
    }
    
    public char[] getShortName() {
        if (shortName == null) {
            computeShortName();
        }
        return shortName;
    }
    
    /**
     * Reaching 0 means no '/' was found, so i becomes -1 and the name is taken from index 0.
     * Example: "java/lang/String" stops at 9, giving "String"; "Foo" gives "Foo".
     */
    protected void computeShortName() {
        SymbolTable symb = loader.pool.symbols;
        char[] c = name;
        int i = c.length;
        while(--i>0 && c[i]!='/');
        if (i==0) {
            i=-1;
        }
        shortName = symb.internRange(c, i+1, c.length);
    }
    
    public boolean isInitialized() {
        return state == INITIALIZED;
    }
    
    /**
     * Reads the interface names from the class file and loads each one with this class as the
     * referrer. A loaded type that is not an interface raises InterfaceExpected naming it and this
     * class. The result then goes to setInterfaces.
     */
    public void loadInterfaces(){
        ClassReader r = classData.reader();
        int cnt = r.readInterfaceCount();
        char[][] refs = new char[cnt][];
        r.readInterfaceNames(refs, loader.pool.symbols);
        ClassLoader loader = this.loader;
        Interface[] itfs = new Interface[cnt];
        for(int i=0; i<cnt; i++){
            RuntimeClass itf = loader.loadClass(refs[i], new ReferencedByClass(this));
            if(!itf.isInterface()){
                throw new InterfaceExpected().report(itf.toString(), this.toString());
            }
            itfs[i] = (Interface) itf;
        }
        setInterfaces(itfs);

    }
    
    /**
     * Builds allInterfaces in this order: the direct interfaces, then each direct interface's
     * allInterfaces, then the super class's, skipping any interface already present by identity.
     * The interfaces and the super class must already have their allInterfaces.
     */
    public void setInterfaces(Interface[] interfaces) {
        this.interfaces = interfaces;        
        for (Interface itf:interfaces) {
            itf.addSubclass(this);
        }
        int len = interfaces.length;
        int total = 0;
        for (int i=0; i<len; i++) {
            total += interfaces[i].allInterfaces.length;
        }
        SuperClass sup = superClass;
        if (sup!=null) {
            total += sup.allInterfaces.length;
        }
        // may overallocate...
        Interface[] buf = new Interface[total+len];
        System.arraycopy(interfaces, 0, buf, 0, len);
        int ptr = len;
        // Each inherited list is read from its end, so within one source its entries are added in
        // reverse order.
        for (int i=0; i<len; i++) {
            Interface itf = interfaces[i];
            Interface[] authorized = itf.allInterfaces;
            int j=authorized.length;
            while(--j>=0){
                if(!containsInterface(buf,0,ptr,authorized[j])){
                    buf[ptr++] = authorized[j];
                }
            }
        }
        if (sup!=null) {
            Interface[] authorized = sup.allInterfaces;
            int j=authorized.length;
            while(--j>=0){
                if(!containsInterface(buf,0,ptr,authorized[j])){
                    buf[ptr++] = authorized[j];
                }
            }
        }
        // When duplicates were skipped, the buffer is copied down to exactly ptr entries so that
        // allInterfaces has no trailing nulls.
        if (ptr!=buf.length) {
            Interface[] old = buf;
            buf = new Interface[ptr];
            System.arraycopy(old, 0, buf, 0, ptr);
            allInterfaces = buf;
        } else {
            allInterfaces = buf;
        }
    }

    /**
     * Scans itfs from index j-1 down to i, comparing by reference.
     */
    private boolean containsInterface(Interface[] itfs, int i, int j, Interface interf) {
        while(--j>=i){
            if(itfs[j]==interf){
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the direct subclasses for which isSuperClassType is true, which leaves out
     * interfaces registered here.
     */
    public SuperClass[] getSubClasses(){
        ArrayList list = new ArrayList();
        for (RuntimeClass clazz : subClasses) {
            if(clazz.isSuperClassType()){
                list.add((SuperClass) clazz);
            }
        }
        SuperClass[] result = new SuperClass[list.size()];
        return (SuperClass[]) list.toArray(result);
    }
    
    /**
     * Recursive: it starts from the direct subclasses and appends each child's full list to the
     * end. The loop index only visits the original prefix, because every copy keeps it in place.
     * The result is cached on the first call, and later addSubclass calls do not change it.
     */
    public RuntimeClass[] computeAllSubclasses(){
        if(allSubclasses==null){
            RuntimeClass[] list = subClasses;
            int i=list.length;
            while(--i>=0){
                RuntimeClass c = list[i];
                RuntimeClass[] subList = c.computeAllSubclasses();
                if(subList!=null){
                    int oldLen = list.length;
                    int tmpLen = subList.length;
                    RuntimeClass[] old = list;
                    list = new RuntimeClass[oldLen+tmpLen];
                    System.arraycopy(old, 0, list, 0, oldLen);
                    System.arraycopy(subList, 0, list, oldLen, tmpLen);
                }
            }
            allSubclasses = list;
        }
        return allSubclasses;
    }


    /**
     * Runs only while the class is UNLOADED. The super class and interfaces are linked first, so
     * that the super's fieldSlots and methodSlots are final before this class numbers its own
     * slots on top of them.
     */
    public void link() {
        if(state<RuntimeClass.LOADED){
            SuperClass sup = superClass;
            if (sup!=null) {
                superClass.link();
            }
            if (allInterfaces!=null) {
                Interface[] itfs = allInterfaces;
                int j = itfs.length;
                while(--j>=0){
                    itfs[j].link();
                }
            }
            layoutFields();
            layoutMethods();
            resolveAttributes();
            state = LOADED;
        }
    }
    
    /**
     * Walks the constant pool rather than the attributes. Every class entry is loaded with this
     * class as the referrer; after that, each method resolves its classes and the constant values
     * of the fields and referenceFields groups are registered.
     */
    public void resolveAttributes() {
        ClassReader r = classData.reader();
        ClassLoader loader = this.loader;
        SymbolTable strings = loader.pool.symbols;
        // Offset 8 skips the 4-byte magic and the two 2-byte version numbers, which puts
        // constant_pool_count there.
        int offset = 8;
        int count = r.readU2(offset);
        offset += 2;
        // walk the constant pool and load every referenced class
        while(--count>0){
            int tag = r.readU1(offset);
            switch(tag){
            case 7: // Class
                loader.loadClass(r.readName(offset, 1, strings, true), new ReferencedByClass(this));
                offset += 2;
                break;
            case 8: // String
            case 16: // MethodType
                offset += 2;
                break;
            case 1: // Utf8
                // The length is read just after the tag. Example: a length of 5 moves 2+5 here
                // plus 1 for the tag, 8 bytes in all.
                offset += 2+r.readU2(offset+1);
                break;
            case 9: // Fieldref
            case 10: // Methodref
            case 11: // InterfaceMethodref
            case 12: // NameAndType
            case 3: // Integer
            case 4: // Float
            case 18: // InvokeDynamic
                offset += 4;
                break;
            case 15: // MethodHandle
                offset += 3;
                break;
             
            case 5: // Long
            case 6: // Double
                offset += 8;
                // Long and Double use two pool indices, so the remaining count drops by an extra
                // one.
                --count;
                break;

            default:
                break;
            }
            // skip the tag byte
            ++offset;
        }
        Method[] methodList = methods;
        for (Method m:methodList) {
            m.resolveClasses();
        }
        
        loadConstantValues(fields);
        loadConstantValues(referenceFields);
    }
    
    /**
     * Checks fields from last to first and hands each one that has a constant value to the loader,
     * with its descriptor and its owner as the referrer.
     */
    protected void loadConstantValues(FieldInfo[] fields) {
        ClassLoader l = loader;
        int i = fields.length;
        while(--i>=0){
            FieldInfo field = fields[i];
            if (field.hasConstantValue()) {
                l.setStaticConstant(fields[i].descriptor, field.getOwnerReferrer());
            }
        }
    }

    /**
     * Each field_info starts with flags at +0, the name index at +2, the descriptor index at +4
     * and the attribute count at +6. Instance fields keep their declared order and are numbered
     * from the super class's fieldSlots. Static fields are sorted into kind buckets. Each buffer
     * is sized for every field and trimmed at the end.
     */
    public void layoutFields() {
        ClassLoader loader = this.loader;
        SymbolTable symbols = loader.pool.symbols;
        ClassReader r = classData.reader();
        int[] offsets = r.fieldOffsets;
        int len = offsets.length;
        FieldInfo[] iFields = new FieldInfo[len];
        int pReference=0;
        int pLong=0;
        int pInt=0;
        int pChar=0;
        int pByte=0;
        int iPtr = 0;
        FieldInfo[] booleanOrByteFields = new FieldInfo[len];
        FieldInfo[] charOrShortFields = new FieldInfo[len];
        FieldInfo[] intOrFloatFields = new FieldInfo[len];
        FieldInfo[] longOrDoubleFields = new FieldInfo[len];
        FieldInfo[] referenceFields = new FieldInfo[len];
        SuperClass s = superClass;
        // Instance slots continue after the super's. Example: with a super fieldSlots of 3, the
        // first instance field gets 3, and the next gets 4, or 5 if the first has descriptorId
        // above 4.
        int fieldSlots = s==null ? 0: s.fieldSlots;
        int i=-1;
        while(++i<len){
            int offset = offsets[i];
            int modifiers = r.readU2(offset);
            char[] name = r.readName(offset, 2, symbols);
            char[] descriptor = r.readName(offset, 4, symbols);
            // fieldSlots is passed before it is incremented, so each instance field gets its
            // starting slot; static fields get the current count but never advance it.
            FieldInfo field = new FieldInfo(this, name, descriptor, modifiers, offset, fieldSlots);
            if(field.isStatic()){
                switch(descriptor[0]){
                case 'C': case 'S': 
                    charOrShortFields[pChar++] = field;
                    break;
                case 'D': case 'J': 
                    longOrDoubleFields[pLong++] = field;
                    break;
                case 'F': case 'I':
                    intOrFloatFields[pInt++] = field;
                    break;
                case 'B': case 'Z':
                    booleanOrByteFields[pByte++] = field;
                    break;
                // Any other first character, such as 'L' or '[', puts a static field in the
                // reference group.
                default:
                    referenceFields[pReference++] = field;
                    break;
                }
                
            }
            else{
                iFields[iPtr++] = field;
                ++fieldSlots;
                if(field.descriptorId>4){
                    ++fieldSlots;
                }
            }
            char[] constValue = loader.pool.constantValueName;
            offset += 6;
            int attrCount = r.readU2(offset);
            offset += 2;
            while(--attrCount>=0){
                char[] attrName = r.readName(offset, 0, symbols);
                // Identity comparison works because both names are interned in the same symbol
                // table. The ConstantValue index sits after the 6-byte attribute header.
                if(attrName==constValue){
                    field.constantIndex = r.readU2(offset+6);
                }
                else{
                    loader.loadAttribute(field, r, attrName, offset);
                }
                // Each attribute is a 2-byte name index and a 4-byte length followed by that many
                // bytes.
                offset += 6+r.readU4(offset+2);
            }
        }
        // Each buffer below is trimmed to its filled count, so none of the stored arrays contain
        // nulls.
        this.fieldSlots = fieldSlots;
        FieldInfo[] old = iFields;
        iFields = new FieldInfo[iPtr];
        System.arraycopy(old, 0, iFields, 0, iPtr);
        fields = iFields;
        old = booleanOrByteFields;
        booleanOrByteFields = new FieldInfo[pByte];
        System.arraycopy(old, 0, booleanOrByteFields, 0, pByte);
        this.byteOrBooleanFields = booleanOrByteFields;
        old = charOrShortFields;
        charOrShortFields = new FieldInfo[pChar];
        System.arraycopy(old, 0, charOrShortFields, 0, pChar);
        this.charOrShortFields = charOrShortFields;
        old = intOrFloatFields;
        intOrFloatFields = new FieldInfo[pInt];
        System.arraycopy(old, 0, intOrFloatFields, 0, pInt);
        this.intOrFloatFields = intOrFloatFields;
        old = longOrDoubleFields;
        longOrDoubleFields = new FieldInfo[pLong];
        System.arraycopy(old, 0, longOrDoubleFields, 0, pLong);
        this.longOrDoubleFields = longOrDoubleFields;
        old = referenceFields;
        referenceFields = new FieldInfo[pReference];
        System.arraycopy(old, 0, referenceFields, 0, pReference);
        this.referenceFields = referenceFields;
    }

    /**
     * Reads each method_info with the same header layout as fields, then processes its attributes.
     * Code gives the bytecode bounds and sizes, Exceptions loads the declared classes, and any
     * other attribute goes to the loader. Slots are assigned afterwards.
     */
    public void layoutMethods() {
        ClassLoader loader = this.loader;
        ConstantPool pool = loader.pool;
        SymbolTable symbols = pool.symbols;
        ClassReader r = classData.reader();
        int[] offsets = r.methodOffsets;
        int len = offsets.length;
        boolean keepDebug = loader.config.isKeepDebug();
        Method[] methodList = new Method[len];
        int i=-1;
        while(++i<len){
            int offset = offsets[i];
            int modifiers = r.readU2(offset);
            char[] name = r.readName(offset, 2, symbols);
            char[] descriptor = r.readName(offset, 4, symbols, true);
            Method method = new Method(this, name, descriptor, modifiers, offset);
            methodList[i] = method;
            offset += 6;
            int attrCount = r.readU2(offset);
            offset += 2;
            char[] codeName = pool.codeName;
            char[] exceptionsName = pool.exceptionsName;
            char[] localVariableTableName = pool.localVariableTableName;
            char[] lineNumberTableName = pool.lineNumberTableName;
            int j = -1;
            while(++j<attrCount){
                char[] attrName = r.readName(offset, 0, symbols);
                int attrLength = 6+r.readU4(offset+2);
                if(attrName == codeName){
                    // Within Code, max_stack is at +6, max_locals at +8, the 4-byte code_length at
                    // +10 and the bytecode itself at +14.
                    int codeOffset = method.codeOffset = offset+14;
                    int codeLength = method.codeLength = r.readU4(offset+10);
                    method.maxStack = r.readU2(offset+6);
                    method.maxLocals = r.readU2(offset+8);
                    // The exception table follows the code: a 2-byte count, then 8 bytes per
                    // entry. Example: with 20 code bytes and 1 handler, the nested attribute count
                    // is at codeOffset+30.
                    int codeAttrOffset = codeOffset+codeLength+2+(method.exceptionTableLength = r.readU2(codeOffset+codeLength))*8;
                    int codeAttrCount = r.readU2(codeAttrOffset);
                    codeAttrOffset += 2;
                    while(--codeAttrCount>=0){
                        char[] codeAttrName = r.readName(codeAttrOffset, 0, symbols);
                        int codeAttrLen = 6+r.readU4(codeAttrOffset+2);
                        if(codeAttrName==localVariableTableName){
                            // The table offset is recorded even without keepDebug; the entries are
                            // decoded only when debug data is kept.
                            int lvOffset = method.localVariableTableOffset = codeAttrOffset+6;
                            if(keepDebug){
                                int lvCount = r.readU2(lvOffset);
                                LocalVariable[] lvList = new LocalVariable[lvCount];
                                lvOffset += 2;
                                int index=-1;
                                // Each entry takes 10 bytes: start, length, name index, descriptor
                                // index and slot index.
                                while(++index<lvCount){
                                    char[] lvName = r.readName(lvOffset+4, 0, symbols);
                                    char[] lvDescriptor = r.readName(lvOffset+6, 0, symbols);
                                    lvList[index] = new LocalVariable(r.readU2(lvOffset), r.readU2(lvOffset+2), lvName, lvDescriptor, r.readU2(lvOffset+8));
                                    lvOffset += 10;
                                }
                                method.localVariables = lvList;
                            }
                            
                        }
                        // Line number entries take 4 bytes each, a start pc and a line, and are
                        // read only with keepDebug.
                        if(keepDebug && codeAttrName==lineNumberTableName){
                            int lineOffset = codeAttrOffset+6;
                            int lineCount = r.readU2(lineOffset);
                            LineNumber[] list = new LineNumber[lineCount];
                            lineOffset += 2;
                            int index=-1;
                            while(++index<lineCount){
                                list[index] = new LineNumber(r.readU2(lineOffset), r.readU2(lineOffset+2));
                                lineOffset += 4;
                            }
                            method.lineNumbers = list;
                        }
                        codeAttrOffset += codeAttrLen;
                    }
                }
                else if(attrName == exceptionsName){
                    // The exception count comes after the 6-byte header, and 2-byte class indexes
                    // follow it. Each class is loaded with the method's owner as the referrer.
                    int exceptionCount = r.readU2(offset+6);
                    int exceptionOffset = offset+8;
                    while(--exceptionCount>=0){
                        RuntimeClass refClass = loader.loadClass(r.readNameByIndex(r.readU2(exceptionOffset), symbols), method.getOwnerReferrer());
                        method.addDeclaredClass(refClass);
                        exceptionOffset += 2;
                    }
                }
                else{
                    loader.loadAttribute(method, r, attrName, offset);
                }
                offset += attrLength;
            }
        }
        this.methods = methodList;
        // An interface numbers its methods from 0 without looking at a super class.
        SuperClass sup = isInterface() ? null : superClass;
        int methodSlots = sup==null ? 0 : sup.methodSlots;
        // An inheritable method takes the slot of the method it overrides, found through
        // lookupMethod, or else the next new slot. Example: with a super methodSlots of 5, an
        // override of slot 2 keeps 2, and a new method gets 5, leaving methodSlots at 6. Other
        // methods get no slot here.
        for (Method m:methodList) {
            if (m.isInheritable()) {
                Method overridden = sup==null ? null : lookupMethod(m, sup);
                m.slot = overridden!=null ? overridden.slot : methodSlots++;
            }
        }
        this.methodSlots = methodSlots;
        // For final classes, each method's code is resolved during layout, starting from the last
        // method.
        if(isFinal()){
            int j=methodList.length;
            while(--j>=0){
                methodList[j].resolveCode();
            }
        }
    }
    
    
    /**
     * Hands each class-level attribute to the loader with this class as the owner, going from the
     * last attribute to the first.
     */
    public void resolveConstants() {
        ClassLoader loader = this.loader;
        SymbolTable symbols = loader.pool.symbols;
        ClassReader r = classData.reader();
        int[] offsets = r.attributeOffsets;
        int i=offsets.length;
        while(--i>=0){
            int offset = offsets[i];
            char[] attrName = r.readName(offset, 0, symbols);
            loader.loadAttribute(this, r, attrName, offset);
        }
    }

    /**
     * Searches only the instance fields, then recurses up the super class chain; static groups and
     * interfaces are not searched. The name is matched by reference.
     */
    public FieldInfo findField(char[] fieldName) {
        FieldInfo[] fields = this.fields;
        int len = fields.length;
        while (--len >= 0) {
            FieldInfo f = fields[len];
            if (f.name == fieldName) {
                return f;
            }
        }
        SuperClass sup = superClass;
        if (sup != null) {
            return sup.findField(fieldName);
        }
        return null;
    }
    
    /**
     * Searches only this class: the instance fields first, then each static group in fieldGroups
     * order. It matches by name alone, so a field in an earlier group wins.
     */
    public FieldInfo findDeclaredField(char[] fieldName) {
        FieldInfo f = searchFields(fieldName, fields);
        if (f!=null) {
            return f;
        }
        f = searchFields(fieldName, byteOrBooleanFields);
        if (f!=null) {
            return f;
        }
        f = searchFields(fieldName, charOrShortFields);
        if (f!=null) {
            return f;
        }
        f = searchFields(fieldName, intOrFloatFields);
        if (f!=null) {
            return f;
        }
        f = searchFields(fieldName, longOrDoubleFields);
        if (f!=null) {
            return f;
        }
        f = searchFields(fieldName, referenceFields);
        if (f!=null) {
            return f;
        }
        return null;
    }

    private FieldInfo searchFields(char[] fieldName, FieldInfo[] fields) {
        int len = fields.length;
        while(--len>=0){
            FieldInfo f = fields[len];
            if(f.name==fieldName){
                return f;
            }
        }
        return null;
    }

    /**
     * For a static lookup, the group is chosen by the descriptor's first character, and name and
     * descriptor must both match by reference. On a miss, it tries each interface in allInterfaces
     * order, then the super class, recursively.
     */
    public FieldInfo lookupField(char[] fieldName, char[] fieldDescriptor, boolean isStatic) {
        FieldInfo[] fields = this.fields;
        if(isStatic){
            switch(fieldDescriptor[0]){
            case 'B':
            case 'Z': 
                fields = byteOrBooleanFields;
                break;
            case 'S':
            case 'C': 
                fields = charOrShortFields;
                break;
            case 'F':
            case 'I':
                fields = intOrFloatFields;
                break;
            case 'J':
            case 'D': 
                fields = longOrDoubleFields;
                break;
            default:
                fields = referenceFields;
                break;
            }
        }
        int len = fields.length;
        while (--len >= 0) {
            FieldInfo f = fields[len];
            if (f.name == fieldName && f.descriptor == fieldDescriptor) {
                return f;
            }
        }
        len = allInterfaces.length;
        for (int i=0; i<len; i++) {
            FieldInfo f = allInterfaces[i].lookupField(fieldName, fieldDescriptor, isStatic);
            if (f!=null) {
                return f;
            }
        }
        SuperClass sup = superClass;
        if (sup != null) {
            return sup.lookupField(fieldName, fieldDescriptor, isStatic);
        }
        return null;
    }
    
    /**
     * Only this class's methods are searched, and methods must already be set by layoutMethods.
     * The scan runs backwards, so a later declaration matches first.
     */
    public Method findDeclaredMethod(char[] methodName, char[] methodDescriptor) {
        Method[] methods = this.methods;
        int len = methods.length;
        while (--len >= 0) {
            Method m = methods[len];
            if (m.name == methodName && m.descriptor == methodDescriptor) {
                return m;
            }
        }
        return null;
    }
    
    public Method findMethod(char[] methodName, char[] methodDescriptor) {
        return findMethod(methodName, methodDescriptor, false);
    }
    
    /**
     * Walks the super class chain only. With onlyConcreteMethod, a non-concrete match is passed
     * over and the search continues in the super class.
     */
    public Method findMethod(char[] methodName, char[] methodDescriptor, boolean onlyConcreteMethod) {
        RuntimeClass checking = this;
        do{
            Method m = checking.findDeclaredMethod(methodName, methodDescriptor);
            if(m!=null){
                if(!onlyConcreteMethod){
                    return m;
                }
                else if(onlyConcreteMethod && m.isConcrete()){
                    return m;
                }
            }
        }while((checking=checking.superClass)!=null);
        return null;
    }

    /** The instance fields, then the static fields of each kind. */
    public FieldInfo[][] fieldGroups() {
        return new FieldInfo[][] { fields, byteOrBooleanFields, charOrShortFields, intOrFloatFields, longOrDoubleFields, referenceFields };
    }

    /**
     * Matches FieldInfo.index across the instance fields and every static group. Failing to find
     * one throws code 47.
     */
    public FieldInfo findFieldByIndex(int fieldIndex) {
        FieldInfo[] f = fields;
        int len = f.length;
        while(--len>=0){
            if(f[len].index == fieldIndex)
                return f[len];
        }
        f = byteOrBooleanFields;
        len = f.length;
        while(--len>=0){
            if(f[len].index == fieldIndex)
                return f[len];
        }
        f = charOrShortFields;
        len = f.length;
        while(--len>=0){
            if(f[len].index == fieldIndex)
                return f[len];
        }
        f = intOrFloatFields;
        len = f.length;
        while(--len>=0){
            if(f[len].index == fieldIndex)
                return f[len];
        }
        f = longOrDoubleFields;
        len = f.length;
        while(--len>=0){
            if(f[len].index == fieldIndex)
                return f[len];
        }
        f = referenceFields;
        len = f.length;
        while(--len>=0){
            if(f[len].index == fieldIndex)
                return f[len];
        }
        throw new UnsupportedOperation().withCode(47);
    }
    
    /**
     * Searches only this class's methods, and throws the same code 47 when nothing matches.
     */
    public Method findMethodByIndex(int methodIndex) {
        Method[] m = methods;
        int len = m.length;
        while(--len>=0){
            if(m[len].index == methodIndex)
                return m[len];
        }
        throw new UnsupportedOperation().withCode(47);
    }
    
    public LoadingCause getLoadingCause(){
        return loadCause;
    }
    
    @Override
    public String toString(){
        return new String(name);
    }
    
    /**
     * Example: "java/lang/String" becomes "java.lang.String".
     */
    public String getExternalName() {
        return new String(name).replace('/','.');
    }
    
    public String getMangledName() {
        if (mangledName==null) {
            mangledName = computeMangledName();
        }
        return mangledName;
    }

    /**
     * Concatenates the prefix, the loader's name, getTypeCode and the escaped internal name.
     * Example: a name "a/b_c" contributes "a_b_1c".
     */
    protected String computeMangledName() {
        StringBuffer buf = new StringBuffer();
        buf.append(JAVA_PREFIX);
        loader.appendName(buf);
        buf.append(getTypeCode());
        appendMangled(buf,name,0,name.length);
        return buf.toString();
    }
    /**
     * The scratch array is twice the range, because each character produces at most two output
     * characters. '/' becomes '_', and '_', '<', '>' and '[' become '_' followed by 1, 4, 5 and A.
     * Example: "<init>" becomes "_4init_5".
     */
    public static void appendMangled(StringBuffer out, char[] buf, int start, int end) {
        char[] local = new char[(end-start)*2];
        int ptr=-1;
        for (int i=start; i<end; i++) {
            char c = buf[i];
            if (c=='/') {
                c = '_';
            } else if (c=='_') {
                local[++ptr] = '_';
                c = '1';
            } else if (c=='<') {
                local[++ptr] = '_';
                c = '4';
            } else if (c=='>') {
                local[++ptr] = '_';
                c = '5';
            } else if (c=='[') {
                local[++ptr] = '_';
                c = 'A';
            }
            local[++ptr] = c;
        }
        out.append(local,0,ptr+1);
    }
    
    public static String mangle(String ext) {
        StringBuffer buf = new StringBuffer();
        char[] buffer = ext.toCharArray();
        appendMangled(buf, buffer, 0, buffer.length);
        return buf.toString();
    }

    public char getTypeCode() {
        return 'L';
    }

    @Override
    public char[] getNameChars() {
        return name;
    }
    
    @Override
    public boolean isSubtypeOf(TypeDescriptor type) {
        // The cast throws ClassCastException when the type is not a RuntimeClass, and only the
        // super class chain is checked.
        return isSubclassOf((RuntimeClass) type);
    }
    
    @Override
    public boolean isSupertypeOf(TypeDescriptor type) {
        return false;
    }
    
    @Override
    public char[] getPackageNameChars() {
        return getPackageName();
    }
    
    @Override
    public char[] getShortNameChars() {
        return getShortName();
    }
    
    /**
     * Builds a fresh array on each call. Example: "java/lang/String" gives "Ljava/lang/String;".
     */
    @Override
    public char[] getDescriptor() {
        StringBuffer buf = new StringBuffer();
        buf.append('L').append(name).append(';');
        int size = buf.length();
        char[] chars = new char[size];
        buf.getChars(0,size,chars,0);
        return chars;
    }

    @Override
    public int getMark() {
        return mark;
    }

    @Override
    public void setMark(int mark) {
        this.mark = mark;
    }

    @Override
    public int getArrayDepth() {
        return 0;
    }

    /**
     * True when computePackageName found no '/' beyond index 0.
     */
    public boolean isDefaultPackage() {
        return getPackageName().length==0;
    }
    
    public abstract boolean canCastTo(RuntimeClass rc);
    public abstract boolean canAssignTo(RuntimeClass rc);

    /**
     * Reads the resolved flag set by mark(); nothing here clears it again.
     */
    public boolean isMarked(){
        return resolved;
    }
    
    public void mark(){
        resolved = true;
    }
       
}
