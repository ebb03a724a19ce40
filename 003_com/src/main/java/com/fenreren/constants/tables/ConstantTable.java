package com.fenreren.constants.tables;

import java.util.LinkedHashMap;
import java.util.Map;

import com.base.util.SymbolTable;

/**
 * The constant tables of the compiled methods, one per method (by owner, name and descriptor), indexed in the
 * order the methods are first looked up.
 */
public class ConstantTable {

	private final Map<String, MethodConstants> tables = new LinkedHashMap<String, MethodConstants>();

	public MethodConstants lookup(char[] name, char[] descriptor, char[] owner) {
		return tables.computeIfAbsent(new String(owner) + '.' + new String(name) + new String(descriptor),
				k -> new MethodConstants(tables.size()));
	}

	/** @return the index of a constant in a method's table, added when not there yet */
	public int indexOf(MethodConstants table, Object constant, SymbolTable names) {
		int index = table.entries.indexOf(constant);
		if (index < 0) {
			table.entries.add(constant);
			index = table.entries.size() - 1;
		}
		return index;
	}
}
