package com.fenreren.soar.liveness;

/**
 * A copy the allocation may spare: a value defined from a variable or a fixed slot, used by a variable
 * or a fixed slot (slot and register class, for call arguments and results).
 */
public class Event {

	public int used = -1, defined = -1;
	public int usedSlot, usedClass = -1, definedSlot, definedClass = -1;
	public int position;
	public boolean fixed;

	public void setUsed(int variable) {
		used = variable;
	}

	public void setDefined(int variable) {
		defined = variable;
	}

	public void setUsedAt(int slot, int slotClass) {
		usedSlot = slot;
		usedClass = slotClass;
	}

	public void setDefinedAt(int slot, int slotClass) {
		definedSlot = slot;
		definedClass = slotClass;
	}
}
