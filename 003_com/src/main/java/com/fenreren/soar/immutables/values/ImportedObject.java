package com.fenreren.soar.immutables.values;

import com.fenreren.util.source.SourceInfo;

/**
 * An entry a document uses under its id while another document defines it.
 */
public class ImportedObject extends NamedEntry {

	public ImportedObject(SourceInfo info, String id) {
		// Its id refers to itself, so resolution goes on to the public ids.
		super(info, id, id, false);
	}
}
