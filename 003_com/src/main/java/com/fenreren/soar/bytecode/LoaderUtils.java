package com.fenreren.soar.bytecode;

import com.base.util.SymbolTable;

/**
 * What a loader shares with its classes: the interned strings and the keys of its attributes.
 */
public class LoaderUtils {

	/**
	 * The symbol table of the loader's constant pool, shared by all its classes.
	 */
	public final SymbolTable strings;
	/** Key of the class that objects default to (java/lang/Object). */
	public final Object defaultKey = "default";
	/** Key of the root of the super-class chains (java/lang/Object). */
	public final Object superKey = "super";

	public LoaderUtils(SymbolTable strings) {
		this.strings = strings;
	}
}
