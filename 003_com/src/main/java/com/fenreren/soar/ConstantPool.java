package com.fenreren.soar;

import com.base.util.SymbolTable;

/**
 * The compiler's interned names: the symbol table and the class-file names it compares by identity.
 */
public class ConstantPool {

	public final SymbolTable symbols;
	public final char[] initName, constantValueName, codeName, exceptionsName, localVariableTableName,
			lineNumberTableName;

	public ConstantPool(SymbolTable symbols) {
		this.symbols = symbols;
		initName = symbols.intern("<init>");
		constantValueName = symbols.intern("ConstantValue");
		codeName = symbols.intern("Code");
		exceptionsName = symbols.intern("Exceptions");
		localVariableTableName = symbols.intern("LocalVariableTable");
		lineNumberTableName = symbols.intern("LineNumberTable");
	}
}
