package com.fenreren.soar.liveness;

/**
 * Where the allocation put a variable: its register class and slot (-1: not allocated).
 */
public class Annotation {

	public int slotClass;
	public int slot = -1;

	public boolean isAllocated() {
		return slot >= 0;
	}

	@Override
	public String toString() {
		return isAllocated() ? slotClass + ":" + slot : "-";
	}
}
