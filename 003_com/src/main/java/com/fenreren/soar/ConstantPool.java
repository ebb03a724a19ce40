package com.fenreren.soar;

import com.base.util.SymbolTable;
import com.fenreren.soar.bytecode.Symbol;

/**
 * The compiler's interned names: the symbol table and the class-file names it compares by identity.
 */
public class ConstantPool {

	public final SymbolTable symbols;
	public final char[] initName, constantValueName, codeName, exceptionsName, localVariableTableName,
			lineNumberTableName;

	/** Name and descriptor of the method whose static calls are redirected, null when none. */
	public char[] sourceChars, targetChars;
	/**
	 * Owner, names and descriptors of the runtime methods the code generator calls with opcodes of their own
	 * (allocation 187, 142, 143, receiver 188, conversion 189); null where the device library has none.
	 */
	public char[] runtimeClassName, newObjectName, voidCallName, otherVoidCallName, receiverCallName,
			conversionClassName, conversionMethodName;
	public final char[] noArgDescriptor, longArgDescriptor;
	private final java.util.Map<char[], Symbol> strings = new java.util.HashMap<>();
	/** The float and double constants of the code, by their bits. */
	public final java.util.Set<Long> floats = new java.util.LinkedHashSet<>(), doubles = new java.util.LinkedHashSet<>();

	public ConstantPool(SymbolTable symbols) {
		this.symbols = symbols;
		initName = symbols.intern("<init>");
		constantValueName = symbols.intern("ConstantValue");
		codeName = symbols.intern("Code");
		exceptionsName = symbols.intern("Exceptions");
		localVariableTableName = symbols.intern("LocalVariableTable");
		lineNumberTableName = symbols.intern("LineNumberTable");
		noArgDescriptor = symbols.intern("()V");
		longArgDescriptor = symbols.intern("(J)V");
	}

	/** The string constant of that text, one per text. */
	public Symbol intern(char[] text) {
		return strings.computeIfAbsent(symbols.intern(text), Symbol::new);
	}

	/** Records a float constant; returns its bits. */
	public long addFloat(float value) {
		long bits = Float.floatToIntBits(value);
		floats.add(bits);
		return bits;
	}

	/** Records a double constant; returns its bits. */
	public long addDouble(double value) {
		long bits = Double.doubleToLongBits(value);
		doubles.add(bits);
		return bits;
	}
}
