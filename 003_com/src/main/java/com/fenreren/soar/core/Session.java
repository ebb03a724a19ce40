package com.fenreren.soar.core;

import java.nio.ByteOrder;

import com.fenreren.soar.bytecode.ClassifierTable;
import com.fenreren.soar.tools.LabelStack;

/**
 * The link session: the target's byte order and float encoding, the classifiers of the names linked, the
 * immutables model being linked.
 */
public class Session {

	public final ClassifierTable classifiers = new ClassifierTable();
	public final Naming naming = new Naming();
	private final LabelStack labels = new LabelStack();
	private final ByteOrder byteOrder;
	private final FloatEncoder floatEncoder = new FloatEncoder();
	private Object immutablesModel;

	public Session(ByteOrder byteOrder) {
		this.byteOrder = byteOrder;
	}

	public LabelStack getLabelStack() {
		return labels;
	}

	public ByteOrder getByteOrder() {
		return byteOrder;
	}

	public FloatEncoder getFloatEncoder() {
		return floatEncoder;
	}

	public Object getImmutablesModel() {
		return immutablesModel;
	}

	public void setImmutablesModel(Object model) {
		this.immutablesModel = model;
	}
}
