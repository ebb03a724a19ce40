package com.fenreren.soar.immutables.model;

import com.fenreren.soar.errors.ErrorList;
import com.fenreren.soar.immutables.model.node.ImmutablesTable;

/**
 * The immutables of a program, ready to link, with the errors found while reading them.
 */
public class ImmutablesModel {

	public final ErrorList errors;
	private final ImmutablesTable table;

	public ImmutablesModel(ImmutablesTable table, ErrorList errors) {
		this.table = table;
		this.errors = errors;
	}

	public ImmutablesTable getTable() {
		return table;
	}
}
