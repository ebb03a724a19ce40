package com.fenreren.soar.runtime;

import com.base.util.SymbolTable;

/**
 * Interned names of the types the compiler knows by name.
 */
public class WellKnownTypes {

	public final char[] stringName;
	public final char[] charArrayName;

	public WellKnownTypes(SymbolTable symbols) {
		stringName = symbols.intern("java/lang/String");
		charArrayName = symbols.intern("[C");
	}
}
