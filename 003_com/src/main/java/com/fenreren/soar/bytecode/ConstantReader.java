package com.fenreren.soar.bytecode;

import com.fenreren.soar.classfile.ClassFile;

/**
 * Reads the constants of a class's constant pool for the translator: numbers, strings and classes.
 */
public class ConstantReader {

	/** The value kind of a loadable constant: 10 int, 6 float, 11 long, 7 double, 3 String or Class. */
	public static byte loadKind(RuntimeClass clazz, int index) {
		// Class-file tags 3 Integer, 4 Float, 5 Long and 6 Double; every other tag is taken as a
		// reference.
		switch (tagAt(clazz, index)) {
		case 3: return 10;
		case 4: return 6;
		case 5: return 11;
		case 6: return 7;
		default: return 3;
		}
	}

	/** The constant-pool tag of an entry. */
	public static int tagAt(RuntimeClass clazz, int index) {
		ClassFile file = clazz.classData;
		return file.readU1(file.constantOffsets[index]);
	}

	public static int intValue(RuntimeClass clazz, int index) {
		ClassFile file = clazz.classData;
		// The + 1 skips the tag byte.
		return file.readU4(file.constantOffsets[index] + 1);
	}

	public static long longValue(RuntimeClass clazz, int index) {
		ClassFile file = clazz.classData;
		int offset = file.constantOffsets[index];
		// Two big-endian words follow the tag; the low word is masked so that its sign does not
		// spread into the high word.
		return (long) file.readU4(offset + 1) << 32 | file.readU4(offset + 5) & 0xFFFFFFFFL;
	}

	/** The text of a String constant. */
	public static char[] utf8(RuntimeClass clazz, int index) {
		return clazz.classData.readName(clazz.classData.constantOffsets[index], 1, clazz.loader.pool.symbols);
	}

	/** The class a Class constant names, loaded. */
	public static RuntimeClass classRef(RuntimeClass clazz, int index) {
		return clazz.loader.loadClass(clazz.classData.readNameByIndex(index, clazz.loader.pool.symbols),
				new ReferencedByClass(clazz));
	}

	/** The name of the class constant at index in the pool of the method's class. */
	public static char[] nameAt(Method method, int index) {
		return method.owner.classData.readNameByIndex(index, method.owner.loader.pool.symbols);
	}

	/** The descriptors of the arguments of a method descriptor, then of its result. */
	public static char[][] argumentDescriptors(Method method, char[] descriptor) {
		// Each descriptor takes at least one character, so the descriptor's length is an upper
		// bound on the count.
		char[][] all = new char[descriptor.length][];
		int count = 0;
		// Starts past the '('; each pass leaves i on the last character of one descriptor. The ')'
		// is skipped and the result follows it, so "(I[Ljava/lang/String;)V" gives "I",
		// "[Ljava/lang/String;", "V".
		for (int i = 1; i < descriptor.length; i++) {
			int start = i;
			while (descriptor[i] == '[') {
				i++;
			}
			if (descriptor[i] == 'L') {
				while (descriptor[i] != ';') {
					i++;
				}
			}
			if (descriptor[start] != ')') {
				all[count++] = method.owner.loader.pool.symbols.intern(descriptor, start, i + 1);
			}
		}
		char[][] result = new char[count][];
		System.arraycopy(all, 0, result, 0, count);
		return result;
	}
}
