package com.fenreren.soar.bytecode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.fenreren.soar.ConstantPool;
import com.fenreren.soar.Environment;
import com.fenreren.soar.classfile.ClassFile;
import com.fenreren.soar.classfile.ClassReader;
import com.fenreren.soar.context.Context;
import com.fenreren.soar.errors.BytecodeException;
import com.fenreren.soar.errors.LoadingError;
import com.fenreren.soar.generator.writer.ClassWriterSink;

/**
 * Loads classes from the class path of the compilation (folders or jars), or through its parent loader,
 * and creates the array classes. A class is loaded with its super class and interfaces; linking it
 * ({@link RuntimeClass#link()}) loads the classes its constant pool names.
 */
public class ClassLoader {

	/** java/lang/Object: the super class of arrays. */
	public static SuperClass DEFAULT_LOCATION;
	/** java/lang/Object: the class without a super class. */
	public static SuperClass NULL_CLASS;
	/** java/lang/RuntimeException: thrown without being declared. */
	public static RuntimeClass OBJECT_CLASS;
	/** java/lang/Error: thrown without being declared. */
	public static RuntimeClass CLONEABLE_CLASS;

	/** Exceptions the IR operations may raise: null reference, array index, checkcast, allocation, monitor, array size, division. */
	public static RuntimeClass NULL_POINTER, INDEX_OUT_OF_BOUNDS, CLASS_CAST_EXCEPTION, OUT_OF_MEMORY, CHECK_ERROR, CHECK_FAILURE,
			NEGATIVE_SIZE, ARITHMETIC;
	/** java/lang/Throwable: what a call or athrow may raise. */
	public static RuntimeClass CALL_ERROR, THROW_ERROR;
	/** The class whose static calls the compilation redirects; none. */
	public static RuntimeClass UNKNOWN_TYPE;

	/** The classes the code generator gives opcodes of their own, null where the device library has none. */
	public static RuntimeClass INT_TYPE, REF_TYPE, VOID_TYPE;
	/** The method a call without a body runs, null when none. */
	public static Method missingMethod;
	/**
	 * Indexed by kind minus 4 (4 boolean ... 11 long), the same order as the "ZCFDBSIJ" table of
	 * resolveClassAt.
	 */
	private static final String[] KIND_NAMES = { "boolean", "char", "float", "double", "byte", "short", "int", "long" };

	public final char[] name;
	public final ClassLoader parent;
	public final Environment context;
	/** The same compilation, for its settings. */
	public final Context config;
	public final ConstantPool pool;
	public final LoaderUtils utils;
	public final Resolver resolver = new Resolver();
	/** By interned name (arrays compare by identity), in loading order. */
	private final Map<char[], RuntimeClass> classes = new LinkedHashMap<>();
	private final Map<Object, Object> attributes = new HashMap<>();

	public ClassLoader(char[] name, ClassLoader parent, Environment env) {
		this.name = name;
		this.parent = parent;
		this.context = env;
		this.config = (Context) env;
		this.pool = env.getConstantPool();
		this.utils = new LoaderUtils(pool.symbols);
	}

	public ClassLoader(char[] name, Environment env) {
		this(name, null, env);
	}

	/** Loads the classes every program needs and sets the static class constants. */
	public void initStatics() {
		LoadingCause cause = new CompilerRequest("class is needed by every program");
		// Object is loaded first: it has no super class, while every other class's super chain
		// loads it. These statics are shared by all loaders, so calling this again replaces them.
		NULL_CLASS = DEFAULT_LOCATION = (SuperClass) loadClass(pool.symbols.intern("java/lang/Object"), cause);
		OBJECT_CLASS = loadClass(pool.symbols.intern("java/lang/RuntimeException"), cause);
		CLONEABLE_CLASS = loadClass(pool.symbols.intern("java/lang/Error"), cause);
		NULL_POINTER = loadClass(pool.symbols.intern("java/lang/NullPointerException"), cause);
		INDEX_OUT_OF_BOUNDS = loadClass(pool.symbols.intern("java/lang/ArrayIndexOutOfBoundsException"), cause);
		CLASS_CAST_EXCEPTION = loadClass(pool.symbols.intern("java/lang/ClassCastException"), cause);
		OUT_OF_MEMORY = loadClass(pool.symbols.intern("java/lang/OutOfMemoryError"), cause);
		CHECK_ERROR = CHECK_FAILURE = loadClass(pool.symbols.intern("java/lang/IllegalMonitorStateException"), cause);
		NEGATIVE_SIZE = loadClass(pool.symbols.intern("java/lang/NegativeArraySizeException"), cause);
		ARITHMETIC = loadClass(pool.symbols.intern("java/lang/ArithmeticException"), cause);
		CALL_ERROR = THROW_ERROR = loadClass(pool.symbols.intern("java/lang/Throwable"), cause);
		// Both keys map to Object; getAttribute reads them back.
		attributes.put(utils.defaultKey, DEFAULT_LOCATION);
		attributes.put(utils.superKey, DEFAULT_LOCATION);
	}

	public RuntimeClass loadClass(char[] name) {
		return loadClass(name, new CompilerRequest("class is needed by the compiler"));
	}

	/**
	 * @return the class of that internal name (java/lang/Object, [I, [Ljava/lang/String;)
	 * @throws LoadingError when it is nowhere on the class path
	 * @throws BytecodeException when its class file cannot be read
	 */
	public RuntimeClass loadClass(char[] name, LoadingCause cause) {
		// The map compares keys by identity, so the name must be the interned array before any
		// lookup or store.
		name = pool.symbols.intern(name);
		RuntimeClass c = findClass(name);
		if (c != null) {
			return c;
		}
		// "[I" is two characters and takes its primitive kind; "[[I" and "[Ljava/lang/String;"
		// take kind 3 and load their component first.
		if (name[0] == '[') {
			int kind = name.length == 2 ? Descriptors.kindOf(new char[] { name[1] }) : 3;
			if (kind != 3) {
				c = createClass(kind, name, cause);
			} else {
				// "[Ljava/lang/String;" gives java/lang/String (the L and the ; are dropped), and
				// "[[I" gives "[I".
				char[] component = name[1] == 'L' ? pool.symbols.intern(name, 2, name.length - 1)
						: pool.symbols.intern(name, 1, name.length);
				c = createClass(name, loadClass(component, cause), cause);
			}
		} else if (parent != null) {
			// Non-array classes go to the parent and are stored there, not in this loader; array
			// classes are stored here even when their component lives in a parent.
			return parent.loadClass(name, cause);
		} else {
			byte[] bytes = readClassFile(name);
			if (bytes == null) {
				throw new LoadingError().forClass(name, this, cause);
			}
			// define stores the class itself, so this path returns without reaching the store
			// below.
			return define(name, bytes, cause);
		}
		classes.put(name, c);
		return c;
	}

	private RuntimeClass define(char[] name, byte[] bytes, LoadingCause cause) {
		ClassFile file;
		try {
			file = new ClassFile(bytes);
		} catch (BytecodeException e) {
			throw e.at(name, this, cause);
		} catch (ArrayIndexOutOfBoundsException e) {
			// A class file shorter than its own counts shows up as an index out of bounds while it
			// is parsed.
			throw new BytecodeException().withMessage("truncated class file").at(name, this, cause);
		}
		char[] superName = file.getSuperClassName(pool.symbols);
		// The super class is loaded and defined before this class; only a class file without a
		// super name gets null.
		SuperClass sup = superName == null ? null
				: (SuperClass) loadClass(superName, new CompilerRequest("class is the super class of " + new String(name)));
		// 0x200 is the ACC_INTERFACE flag of the class file.
		RuntimeClass c = (file.getModifiers() & 0x200) != 0 ? new Interface(file, name, sup, this, cause)
				: new SuperClass(file, name, sup, this, cause);
		// Stored before its interfaces are loaded, so a lookup of this name made while they load
		// finds it instead of defining it again.
		classes.put(name, c);
		c.loadInterfaces();
		return c;
	}

	private byte[] readClassFile(char[] name) {
		String path = new String(name) + ".class";
		// The first entry holding the file wins, so application entries shadow the device library
		// listed after them. A jar is reopened for every lookup.
		for (File entry : config.classPath) {
			try {
				if (entry.isDirectory()) {
					File file = new File(entry, path);
					if (file.isFile()) {
						return Files.readAllBytes(file.toPath());
					}
				} else if (entry.isFile()) {
					try (ZipFile jar = new ZipFile(entry)) {
						ZipEntry e = jar.getEntry(path);
						if (e != null) {
							try (InputStream in = jar.getInputStream(e)) {
								return in.readAllBytes();
							}
						}
					}
				}
			} catch (IOException e) {
				// A read error ends the search instead of falling through to later entries.
				throw new LoadingError().forClass(name, this, new CompilerRequest(entry + ": " + e.getMessage()));
			}
		}
		return null;
	}

	/** @return the class already loaded by this loader or its parents, or null */
	public RuntimeClass findClass(char[] name) {
		RuntimeClass c = classes.get(pool.symbols.intern(name));
		// A class in this loader shadows one of the same name in a parent.
		return c != null || parent == null ? c : parent.findClass(name);
	}

	/** The classes this loader has loaded, in loading order. */
	public RuntimeClass[] getClasses() {
		return classes.values().toArray(new RuntimeClass[0]);
	}

	/** Links every class loaded, and those the links load in turn, and returns them all. */
	public RuntimeClass[] linkAll() {
		RuntimeClass[] all;
		// Linking can load more classes, which are appended in loading order. Each pass links only
		// those added since the last one, until a pass adds none: with 5 loaded, and 3 more added
		// by linking them, the next pass links indices 5 to 7.
		for (int linked = 0; linked < (all = getClasses()).length; linked = all.length) {
			for (int i = linked; i < all.length; i++) {
				all[i].link();
			}
		}
		return all;
	}

	/** Creates an array of references. */
	protected ArrayClassRef createClass(char[] name, RuntimeClass component, LoadingCause cause) {
		return new ArrayClassRef(name, component.name, this, cause);
	}

	/** Creates an array of a primitive kind. */
	protected ArrayClassRef createClass(int kind, char[] name, LoadingCause cause) {
		return new ArrayClassRef(name, kind, this, cause);
	}

	/** The array class of a newarray type code (4 boolean ... 11 long). */
	public RuntimeClass resolveClassAt(char atype, LoadingCause cause) {
		// atype 4 gives "[Z", 10 gives "[I" and 11 gives "[J"; a code outside 4..11 throws
		// StringIndexOutOfBoundsException.
		return loadClass(new char[] { '[', "ZCFDBSIJ".charAt(atype - 4) }, cause);
	}

	/** The name of a primitive kind (4 boolean ... 11 long). */
	public char[] nameOf(int elementKind) {
		// A kind outside 4..11 throws ArrayIndexOutOfBoundsException.
		return pool.symbols.intern(KIND_NAMES[elementKind - 4]);
	}

	/** Loads the class of a constant field's value (String for a string constant). */
	public void setStaticConstant(char[] descriptor, LoadingCause cause) {
		// Only object descriptors load a class: "Ljava/lang/String;" loads java/lang/String, and
		// primitive descriptors load nothing.
		if (descriptor[0] == 'L') {
			loadClass(pool.symbols.intern(descriptor, 1, descriptor.length - 1), cause);
		}
	}

	/**
	 * Hook for the class-file attributes that soar does not read itself (SourceFile, Signature,
	 * StackMapTable...) of a class, method or field: this loader skips them.
	 */
	public void loadAttribute(Object owner, ClassReader reader, char[] attrName, int offset) {
	}

	/** Appends the names of the loaders under the root one, for mangled names. */
	public void appendName(StringBuffer buffer) {
		// The root loader adds nothing; a root with child "app", and "x" under "app", gives
		// "app_x_" for x.
		if (parent != null) {
			parent.appendName(buffer);
			buffer.append(name).append('_');
		}
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/** A plain loader has no owner. */
	public Owner getOwner() {
		return null;
	}

	/** java/lang/String and the array class of objects, for the class descriptors. */
	public static RuntimeClass STRING_CLASS, ARRAY_CLASS;
	/** The index of the loader's first class in the program's types. */
	public int offset;

	/** A virtual loader defines no class of its own: its parent loads them. */
	public boolean isVirtual() {
		// Also true for a loader that has simply not loaded a class yet.
		return classes.isEmpty();
	}

	public ClassLoader getSuper() {
		return parent;
	}

	public void accept(ClassWriterSink sink) {
		sink.writeLoaderInfo(this);
	}

	@Override
	public String toString() {
		return "loader " + new String(name);
	}
}
