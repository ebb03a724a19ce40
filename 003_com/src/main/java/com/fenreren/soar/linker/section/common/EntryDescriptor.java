package com.fenreren.soar.linker.section.common;

import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.immutables.model.node.Entry;

/**
 * What the header of an entry names: its class.
 */
public class EntryDescriptor {

	public final RuntimeClass type;

	public EntryDescriptor(Entry entry) {
		this.type = (RuntimeClass) entry.type.resolvedClass;
	}
}
