package com.fenreren.soar.liveness;

import com.fenreren.soar.Environment;
import com.fenreren.soar.ir.MethodNode;
import com.fenreren.soar.ir.operands.Location;

/**
 * Allocates the variables of a method to slots of their register class: heaviest variables first,
 * each on the slot of a variable it is copied from or to, else on the lowest slots, that none of its
 * neighbours holds and that its ranges allow. Sets the
 * graph's allocation and its frame sizes per register class (4 bytes per slot).
 */
public class LiveRangeSolver {

	private final MethodNode code;
	private final InterferenceGraph graph;
	private final Environment environment;

	public LiveRangeSolver(MethodNode code, InterferenceGraph graph, Environment environment) {
		this.code = code;
		this.graph = graph;
		this.environment = environment;
	}

	public void solve() {
		int n = code.variableCount;
		Annotation[] allocation = code.allocation = new Annotation[n];
		int[] slots = new int[environment.slotCount()];
		Integer[] order = new Integer[n];
		for (int i = n; --i >= 0;) {
			order[i] = i;
		}
		java.util.Arrays.sort(order, (a, b) -> graph.nodes[b].weight - graph.nodes[a].weight);
		for (int v : order) {
			Location variable = code.variables[v];
			Annotation a = allocation[v] = new Annotation();
			a.slotClass = environment.slotIndex(variable.type);
			int size = environment.slotSize(variable.type);
			a.slot = preferred(v, a.slotClass, size);
			for (int slot = 0; a.slot < 0; slot++) {
				if (isFree(v, a.slotClass, slot, size)) {
					a.slot = slot;
				}
			}
			slots[a.slotClass] = Math.max(slots[a.slotClass], a.slot + size);
		}
		code.sizes = new int[slots.length];
		for (int i = slots.length; --i >= 0;) {
			code.sizes[i] = slots[i] * 4;
		}
	}

	/** The slot of a variable this one is copied from or to, when it is free for this one too; else -1. */
	private int preferred(int v, int slotClass, int size) {
		for (Event e : graph.events) {
			int other = e.defined == v ? e.used : e.used == v ? e.defined : -1;
			Annotation a = other >= 0 ? code.allocation[other] : null;
			if (a != null && a.slotClass == slotClass && isFree(v, slotClass, a.slot, size)) {
				return a.slot;
			}
		}
		return -1;
	}

	private boolean isFree(int v, int slotClass, int slot, int size) {
		Node node = graph.nodes[v];
		int[] f = node.forbidden;
		for (int i = 0; i < f.length; i += 3) {
			if (f[i] == slotClass && slot < f[i + 2] && slot + size > f[i + 1]) {
				return false;
			}
		}
		for (int w = node.neighbours.nextSetBit(0); w >= 0; w = node.neighbours.nextSetBit(w + 1)) {
			Annotation other = code.allocation[w];
			if (other != null && other.slotClass == slotClass && slot < other.slot + environment.slotSize(code.variables[w].type)
					&& other.slot < slot + size) {
				return false;
			}
		}
		return true;
	}

	/** Sets the frame offsets per register class: the arguments lie below 0, down to the negated counts. */
	public void assignCounts(int[] negatedCounts) {
		code.lowOffsets = new int[negatedCounts.length];
		code.highOffsets = new int[negatedCounts.length];
		for (int i = negatedCounts.length; --i >= 0;) {
			code.lowOffsets[i] = negatedCounts[i] * 4;
		}
	}
}
