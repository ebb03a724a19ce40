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
