package com.fenreren.soar.runtime;

import com.base.util.SymbolTable;
import com.fenreren.soar.bytecode.ClassLoader;

/**
 * The program the inputs are read for: its class loader, its interned names.
 */
public class RuntimeContext {

	public final WellKnownTypes wellKnown;
	private final ClassLoader loader;
	private final Symbols symbols;

	public RuntimeContext(ClassLoader loader) {
		this.loader = loader;
		this.symbols = new Symbols(loader.pool.symbols);
		this.wellKnown = new WellKnownTypes(loader.pool.symbols);
	}

	public ClassLoader defaultLoader() {
		return loader;
	}

	public Symbols symbols() {
		return symbols;
	}

	/** The program's symbol table. */
	public static class Symbols {

		private final SymbolTable table;

		Symbols(SymbolTable table) {
			this.table = table;
		}

		public char[] toChars(String s) {
			return table.intern(s);
		}
	}
}
